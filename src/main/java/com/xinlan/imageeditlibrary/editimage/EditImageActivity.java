package com.xinlan.imageeditlibrary.editimage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host screen of the image editor whose tasks (BaseImageTask) draw into the edited image.
 */
public class EditImageActivity extends AppCompatActivity {
}

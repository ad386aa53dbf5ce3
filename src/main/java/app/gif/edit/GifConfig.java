/*
 * Plain export settings read by the frame providers; speed starts at 1.0 and frameRate at 10
 * unless they are set.
 */
package app.gif.edit;

import app.export.filter.FilterChain;
import app.gif.frame.Frame;

import android.util.Size;

import java.util.List;

public class GifConfig {
    public FilterChain filterChain;
    public String path;
    public List<Frame> frames;
    public Size size;
    public boolean reversed;
    public int index;
    public long startTime, endTime;
    public float speed=1.0f;
    public int frameRate=10;
}

package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultLauncher (androidx.activity 1.2+; the build holds androidx at
 * appcompat 1.2.0 / activity 1.1.0, what Debian's aapt links). PictureSelector names it in its
 * forResult(ActivityResultLauncher) overload, which javac must see to pick forResult(int); the app never calls it.
 */
public abstract class ActivityResultLauncher<I> {
}

/*
 * Carries one frame's encoded GIF bytes and its frame index, for the save loop to write in turn.
 */
package app.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncodedFrame {
    ByteArrayOutputStream data = null;
    int index;

    public EncodedFrame(ByteArrayOutputStream data, int index) {
        this.data = data;
        this.index = index;
    }

    /**
     * A frame with no data counts as success and writes nothing; only an IOException from write or
     * flush returns false.
     */
    public boolean writeTo(OutputStream os) {
        if (data == null) {
            return true;
        }
        try {
            os.write(data.toByteArray());
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int getIndex() {
        return index;
    }
}

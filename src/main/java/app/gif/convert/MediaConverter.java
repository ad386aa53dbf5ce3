/*
 * Contract for converters that report a list of resulting file paths.
 */
package app.gif.convert;

import java.util.List;

public interface MediaConverter {

    void convert();

    void setListener(ConvertListener listener);

    interface ConvertListener {
        void onConverted(List<String> mediaPaths);
    }
}

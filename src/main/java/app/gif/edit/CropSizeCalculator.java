/*
 * Computes an output size from the stored dimensions, dividing each one by the crop's scale when
 * crop params are given.
 */
package app.gif.edit;

import android.util.Size;

import com.brivaza.gifmaker.bean.CropParamsBean;

public class CropSizeCalculator {

    private int width, height;

    public CropSizeCalculator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size scaleSize(int width, int height, CropParamsBean params) {
        // The results are truncated, e.g. 1000 x 800 with scales 2 and 4 gives 500 x 200.
        width = (int) (width / params.widthScale);
        height = (int) (height / params.heightScale);
        return new Size(width, height);
    }

    public Size exactSize(int width, int height) {
        return new Size(width, height);
    }

    public Size computeSize(CropParamsBean params) {
        if (params == null) {
            return exactSize(width, height);
        } else {
            return scaleSize(width, height, params);
        }
    }
}

/*
 * Maps a quality token to a fixed pair of integers, in a fresh array on each call.
 */
package app.gif;

public class QualityTable {
    /**
     * 按档位返回两个编码参数，其余档位与 3 相同
     */
    public static int[] getQualityParams(int qualityToken) {
        int[] result = new int[2];
        switch (qualityToken) {
            case 0:
                result[0] = 2;
                result[1] = 8;
                break;
            case 1:
                result[0] = 5;
                result[1] = 64;
                break;
            case 2:
                result[0] = 6;
                result[1] = 128;
                break;
            // The token-3 pair matches the default bitDepth and colorCount in GifOptions.
            case 3:
                result[0] = 7;
                result[1] = 256;
                break;
            default:
                result[0] = 7;
                result[1] = 256;
                break;
        }
        return result;
    }
}

/*
 * Draws a list of stickers onto an output canvas at a given time, with sticker coordinates given
 * in source-frame pixels. drawStickers fits the source aspect ratio to the canvas so it covers it,
 * centers the overflow, scales so one unit equals one source pixel, then dispatches each sticker
 * by type to its time-aware draw call inside a save/restore pair.
 */
package com.brivaza.gifmaker.utils;

import android.graphics.Canvas;

import com.brivaza.gifmaker.sticker.BitmapSticker;
import com.brivaza.gifmaker.sticker.GifSticker;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.TextStickerItem;

import java.util.List;

public class StickerRenderer {

    private int sourceWidth;
    private int sourceHeight;

    private List<Sticker> stickers;

    public StickerRenderer(int sourceWidth, int sourceHeight, List<Sticker> stickers) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.stickers = stickers;
    }

    public void drawStickers(Canvas mCanvas, long time) {
        // A null or empty list returns before touching the canvas.
        if (stickers == null || stickers.size() == 0) {
            return;
        }
        int width = mCanvas.getWidth();
        int height = mCanvas.getHeight();

        //计算输出缩放比例,只考虑把视频原样等比例输出，比例缩放由外层更新显示控件来实现
        float canvasWidth = 0, canvasHeight = 0;//输出画布的宽高

        // Example: source 1920x1080 (1.78) on a 1000x1000 canvas is wider, so canvasHeight 1000,
        // canvasWidth 1777.8, mScale 1920/1777.8 = 1.08; the translate shifts x by -388.9 and y by
        // 0, cropping both sides equally.
        float sourceRatio = (sourceWidth * 1.0f) / (sourceHeight * 1.0f);
        float targetRatio = (width * 1.0f) / (height * 1.0f);
        float mScale = 1;
        if (sourceRatio > targetRatio) { //视频高填满，宽按高的比例缩放，保持视频原样
            canvasHeight = height;
            canvasWidth = sourceRatio * canvasHeight;
            mScale = sourceWidth * 1.0F / canvasWidth;
        } else if (sourceRatio < targetRatio) { //视频宽填满，高按宽比例缩放，保持视频原样
            canvasWidth = width;
            canvasHeight = canvasWidth / sourceRatio;
            mScale = (sourceWidth) * 1.0F / canvasWidth;
        } else {
            canvasWidth = width;
            canvasHeight = height;
            // Every branch reduces to sourceWidth/canvasWidth because canvasWidth and canvasHeight
            // always keep the source ratio.
            mScale = sourceWidth * 1.0F / canvasWidth;
        }

        // save/restore keeps the translate and scale from leaking into later drawing on the same
        // canvas.
        mCanvas.save();
        //移动画布到左上角
        mCanvas.translate(-(canvasWidth - width) / 2, -(canvasHeight - height) / 2);
        //此时静止贴纸画布和原生视频帧一样大小的画布
        mCanvas.scale(1 / mScale, 1 / mScale);

        // Types other than the three checked are skipped; each cast relies on getType matching the
        // sticker's actual class.
        for (Sticker sticker : stickers) {
            // 类型: 0 图片, 1 文字, 2 gif
            if (sticker.getType() == Sticker.TYPE_BITMAP) {
                BitmapSticker bitmapSticker = (BitmapSticker) sticker;
                bitmapSticker.drawFrame(mCanvas, time);
            } else if (sticker.getType() == Sticker.TYPE_TEXT) {
                TextStickerItem textSticker = (TextStickerItem) sticker;
                textSticker.drawInTimeRange(mCanvas, time);
            } else if (sticker.getType() == Sticker.TYPE_GIF) {
                GifSticker gifSticker = (GifSticker) sticker;
                gifSticker.drawFrame(mCanvas, time);
            }
        }
        mCanvas.restore();
    }
}

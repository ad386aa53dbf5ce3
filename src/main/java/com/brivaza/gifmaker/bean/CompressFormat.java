package com.brivaza.gifmaker.bean;

/**
 * The compression presets offered on the compress page: the longest edge a compressed GIF may have
 * and the three notes SizeIntroActivity shows for it.
 */
public enum CompressFormat {
    EMOJI(240, "尺寸：最长边240像素，适合聊天表情", "体积：压缩后多在500KB以内", "帧数：保留全部帧，可自选删减"),
    GZH(640, "尺寸：最长边640像素，适合公众号文章配图", "体积：压缩后多在2MB以内", "帧数：保留全部帧，可自选删减"),
    HD(1080, "尺寸：最长边1080像素，保留高清画质", "体积：体积较大，画质优先", "帧数：保留全部帧，可自选删减");

    private final int size;
    private final String sizeIntro;
    private final String bulkIntro;
    private final String framesIntro;

    CompressFormat(int size, String sizeIntro, String bulkIntro, String framesIntro) {
        this.size = size;
        this.sizeIntro = sizeIntro;
        this.bulkIntro = bulkIntro;
        this.framesIntro = framesIntro;
    }

    public int getSize() {
        return size;
    }

    public String getSizeIntro() {
        return sizeIntro;
    }

    public String getBulkIntro() {
        return bulkIntro;
    }

    public String getFramesIntro() {
        return framesIntro;
    }
}

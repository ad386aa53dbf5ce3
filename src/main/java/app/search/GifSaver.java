/*
 * Saves, lists and deletes GIF records in the LitePal database; each save stamps the record with
 * the current minute, and listing sorts by id, newest first.
 */
package app.search;

import com.brivaza.gifmaker.bean.GifRecordBean;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the GIF generation records, like SearchHistoryStore keeps the searches.
 */
public class GifSaver {

    /**
     * Newest first.
     */
    public List<GifRecordBean> getRecords() {
        return LitePal.order("id desc").find(GifRecordBean.class);
    }

    public void saveRecord(String path, int type) {
        GifRecordBean record = new GifRecordBean();
        record.setPath(path);
        record.setType(type);
        // The date is stored as formatted text to the minute, not as a timestamp, so ordering goes
        // by id rather than this field.
        record.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        record.save();
    }

    public void deleteRecord(int id) {
        LitePal.delete(GifRecordBean.class, id);
    }
}

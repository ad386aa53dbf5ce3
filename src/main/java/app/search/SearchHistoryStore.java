/*
 * Keeps search history in the LitePal database, one row per distinct search text, listed newest
 * first by timestamp.
 */
package app.search;

import com.brivaza.gifmaker.bean.SearchRecordBean;

import java.util.List;

import org.litepal.LitePal;

public class SearchHistoryStore {

    public List<SearchRecordBean> getRecords() {
        // The timestamp is refreshed on each repeat search, so a re-searched term moves to the
        // top.
        List<SearchRecordBean> list = LitePal.order("timestamp desc")
                .find(SearchRecordBean.class);
        return list;
    }

    public boolean recordSearch(String searchContent) {
        // Matching is on the exact content, and "" + turns a null search into the text "null".
        List<SearchRecordBean> records = LitePal.where("content = ?", "" + searchContent).find(SearchRecordBean.class);
        SearchRecordBean searchRecordBean = null;
        if (records == null || records.size() == 0) {
            searchRecordBean = new SearchRecordBean();
            searchRecordBean.setTimestamp(System.currentTimeMillis());
            searchRecordBean.setContent(searchContent);
            searchRecordBean.save();
        } else {
            // A repeat search bumps the first matching row's count and timestamp instead of adding
            // a row.
            searchRecordBean = records.get(0);
            if (searchRecordBean != null) {
                searchRecordBean.setCount(searchRecordBean.getCount() + 1);
                searchRecordBean.setTimestamp(System.currentTimeMillis());
                searchRecordBean.update(searchRecordBean.getId());
            }

        }
        // Returns true on both paths.
        return true;
    }

    public void deleteRecord(int id){
        LitePal.delete(SearchRecordBean.class, id);
    }

    public void clearAll(){
        LitePal.deleteAll(SearchRecordBean.class);
    }
}

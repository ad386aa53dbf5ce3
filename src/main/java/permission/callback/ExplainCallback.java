package permission.callback;

import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

/**
 * 接受权限申请说明回调的接口
 */
public interface ExplainCallback {

    /**
     * @param scope 用于说明申请原因的作用域
     * @param deniedList 被拒绝的权限列表
     * @param beforeRequest 是否在申请之前回调
     */
    void onExplain(ExplainScope scope, List<String> deniedList, boolean beforeRequest);
}

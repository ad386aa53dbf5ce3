package permission.callback;

import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

/**
 * 接受权限说明回调的接口
 */
public interface ForwardCallback {

    /**
     * @param scope 用于说明申请原因的作用域
     * @param deniedList 被拒绝的权限列表
     */
    void onForward(ExplainScope scope, List<String> deniedList);
}

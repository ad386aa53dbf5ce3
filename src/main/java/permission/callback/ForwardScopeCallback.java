package permission.callback;

import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

/**
 * 接受页面转发提示回调的接口
 */
public interface ForwardScopeCallback {

    /**
     * @param scope ForwardScope 实例
     * @param deniedList 被拒绝的权限列表
     */
    void onForward(ForwardScope scope, List<String> deniedList);


}

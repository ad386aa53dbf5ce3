/*
 * Callback contract that delivers a permission request's outcome: an all-granted flag plus the
 * granted and denied permission lists.
 */
package permission.callback;

import java.util.List;

public interface RequestResultCallback {

    /**
     * @param allGranted 表示是否允许所有权限，否则表示至少一个未被许可。
     */
    void onResult(boolean allGranted, List<String> permissionsGranted,
                  List<String> permissionsDenied);
}

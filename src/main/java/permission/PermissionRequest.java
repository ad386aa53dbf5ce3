package permission;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

import permission.callback.RequestResultCallback;

/**
 * The app's one way to ask for runtime permissions, on PermissionX:
 * {@code PermissionRequest.with(activity).permissions(..).request(callback)}; the callback gets whether all
 * were granted and the granted and denied lists.
 */
public class PermissionRequest {

    private final FragmentActivity activity;
    private String[] permissions;

    private PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final RequestResultCallback callback) {
        PermissionX.init(activity).permissions(permissions).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                callback.onResult(allGranted, grantedList, deniedList);
            }
        });
    }
}

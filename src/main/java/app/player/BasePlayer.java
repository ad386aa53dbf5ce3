/*
 * Holds the state the players share: a context, a speed factor, the start and end of the play
 * range, and the callback that receives errors and completion.
 */
package app.player;

import android.content.Context;

public abstract class BasePlayer implements Player {

    protected Context context;
    protected float speed = 1F;
    protected long startPosition;
    protected long endPosition;
    protected PlayerCallback listener;

    public BasePlayer(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public interface PlayerCallback {
        void onError(Exception e);

        void complete();
    }
}

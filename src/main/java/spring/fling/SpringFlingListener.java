/*
 * RecyclerView fling hook that returns false for every fling, so RecyclerView carries out its
 * default fling handling.
 */
package spring.fling;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView 快速滑动监听。
 */
public class SpringFlingListener extends RecyclerView.OnFlingListener {

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        return false;
    }

    public float getVelocity() {
        throw null;
    }
}

/*
 * Keeps the given holder's field c, cast to ResultWrapper, as its state.
 */
package app.collections;

public final class FragmentStateHolder {
    public final ResultWrapper state;

    public FragmentStateHolder(androidx.fragment.app.h_2 holder) {
        this.state = (ResultWrapper) holder.c;
    }
}

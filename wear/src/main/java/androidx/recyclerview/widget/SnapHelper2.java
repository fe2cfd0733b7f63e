package androidx.recyclerview.widget;

/**
 * A LinearSnapHelper whose snapToTargetExistingView() (package-private in SnapHelper) can be called.
 */
public class SnapHelper2 extends LinearSnapHelper {

    /**
     * Lives in androidx.recyclerview.widget so it can override the package-private method and make
     * it public.
     */
    @Override
    public void snapToTargetExistingView() {
        super.snapToTargetExistingView();
    }
}

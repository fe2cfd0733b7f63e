package com.ems.masaajidalkuwait.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Map fragment that reports touches on the map to a listener.
 */
public class MySupportMapFragment extends SupportMapFragment {
    private TouchListener touchListener;
    Bundle savedState =null;
    /**
     * setTouchListener
     * @param: TouchListener listener
     * @return: void set a touchListener
     */
    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }
    /**
     * onCreate
     * @param: Bundle bundle
     * @return: void
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The fragment instance is kept across configuration changes, so fields such as
        // touchListener stay set.
        setRetainInstance(true);
        super.onCreate(bundle);
        Log.d("MySuppordtMapFragment", "onCreate() called with: bundle = [" + bundle + "]");
    }
    /**
     * onCreateView
     * @param: LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState
     * @return: View the map view with a touch intercepting layer, or null on failure
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d("MySuppordtMapFragment", "onCreateView() called with: inflater = [" + inflater + "], parent = [" + parent + "], savedInstanceState = [" + savedInstanceState + "]");
        try {
            // The map's root view has to be a ViewGroup for the cast below; any failure is logged
            // and reported, and null is returned.
            View layout = super.onCreateView(inflater, parent, savedInstanceState);
            // Create a FrameLayout used to intercept touch events
            FrameLayout frameLayout = new TouchInterceptLayout(getActivity());
            frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Add this to root layout
            ((ViewGroup) layout).addView(
                    frameLayout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
    /**
     * onPause
     * @param:
     * @return: void saves the state kept from onViewCreated
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("MySuppordtMapFragment", "onPause() called");
        // savedState is only non-null when the view was rebuilt from saved state.
        if(savedState!=null){
            // Writes the current state into the Bundle kept from onViewCreated.
            onSaveInstanceState(savedState);
        }
    }
    /**
     * TouchListener
     * @param:
     * @return: void touchListener onTouch
     */
    public interface TouchListener {
        void onTouch();
    }
    /**
     * onResume
     * @param:
     * @return: void
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MySuppordtMapFragment", "onResume() called");
    }
    /**
     * onSaveInstanceState
     * @param: Bundle bundle
     * @return: void
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.d("MySuppordtMapFragment", "onSaveInstanceState() called with: bundle = [" + bundle + "]");

    }
    /**
     * onViewCreated
     * @param: View view, Bundle savedInstanceState
     * @return: void keeps the saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MySuppordtMapFragment", "onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        savedState=savedInstanceState;
    }

    /**
     * Inner class so that it can reach the fragment's touchListener.
     */
    public class TouchInterceptLayout extends FrameLayout {
    /**
     * TouchInterceptLayout
     * @param: Context context
     */
	public TouchInterceptLayout(Context context) {
            super(context);
        }
    /**
     * dispatchTouchEvent
     * @param: MotionEvent event
     * @return: boolean
     * <p>case MotionEvent.ACTION_DOWN:
     * <p>case MotionEvent.ACTION_UP:
     * <p>touchListener onTouch
     */
    @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getAction includes the pointer index for multi-touch actions, so only single-pointer
            // down and up match these cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchListener != null) {
                        touchListener.onTouch();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchListener != null) {
                        touchListener.onTouch();
                    }
                    break;
            }
            // Always passes the event on, so the map still handles panning and zooming.
            return super.dispatchTouchEvent(event);
        }
    }

}

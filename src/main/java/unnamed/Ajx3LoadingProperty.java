/*
 * Maps the loading widget's attributes onto an Ajx3LoadingView, holding back status, logo and
 * loading-text values that arrive before the view has a model and replaying them once a model
 * string is set. updateAttribute routes the four known names to their setters and passes any other
 * name to BaseProperty. The status setter keeps currentStatus so that a jump forward is played out
 * on the view one step at a time.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.StringUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.valdevia.ajx3.views.Ajx3LoadingView;

public class Ajx3LoadingProperty extends BaseProperty<Ajx3LoadingView> {
    /**
     * Each pending flag marks that its paired value must be replayed by setModel, which clears the
     * flag before replaying.
     */
    public boolean hasLogoPending = false;
    public Object pendingLogo = null;
    /**
     * Last status applied; it starts at "0", so a first "1" needs no extra step.
     */
    public String currentStatus = "0";
    public Object pendingStatus = null;
    public boolean statusPending = false;
    public Object pendingLoadingText = null;
    public boolean loadingTextPending = false;

    public Ajx3LoadingProperty(@NonNull Ajx3LoadingView view, @NonNull IAjxContext context) {
        super(view, context);
    }

    @Override
    public void updateAttribute(String propertyName, Object value) {
        switch (propertyName) {
            case "model":
                setModel(value);
                break;
            case "status":
                setLoadingStatus(value);
                break;
            case "hasLogo":
                setLogoVisibility(value);
                break;
            case "loadingText":
                setLoadingText(value);
                break;
            default:
                super.updateAttribute(propertyName, value);
                break;
        }
    }

    public final void setLoadingText(Object value) {
        // Null clears the text at once but does not return, so with no model null is also stored
        // as the pending text.
        if (value == null){
            mView.setLoadingText("");
        }
        if (!mView.isModelAvailable()) {
            loadingTextPending = true;
            pendingLoadingText = value;
        } else {
            if ((value instanceof String)) {
                mView.setLoadingText((String) value);
            }
        }
    }

    public final void setLogoVisibility(Object value) {
        // Null shows the icon right away and is never stored as pending.
        if (value == null){
            mView.setAppIconVisibility(View.VISIBLE);
            return;
        }
        if (!mView.isModelAvailable()) {
            hasLogoPending = true;
            pendingLogo = value;
            return;
        }
        if ((value instanceof String)) {
            // A value parsed as true shows the icon; anything else uses INVISIBLE, which keeps its
            // layout space.
            boolean logo = StringUtils.parseBoolean((String)value);
            mView.setAppIconVisibility(logo? View.VISIBLE:View.INVISIBLE);
        }
    }

    public final void setModel(Object value) {
        // Null falls back to model "c" and returns before any replay, so pending values stay
        // queued.
        if (value == null){
            mView.setModel("c");
            return;
        }
        if ((value instanceof String)) {
            mView.setModel((String) value);
            // Replay attributes that arrived before the model was available
            if (statusPending) {
                statusPending = false;
                updateAttribute("status", pendingStatus);
            } else {
                // With no queued status the view is driven to "2", which from "0" sends
                // updateLoadingStatus(0) and then (1).
                setLoadingStatus("2");
            }

            if (hasLogoPending) {
                hasLogoPending = false;
                updateAttribute("hasLogo", pendingLogo);
            }
            if (loadingTextPending) {
                loadingTextPending = false;
                updateAttribute("loadingText", pendingLoadingText);
            } else {
                updateAttribute("loadingText", "");
            }
        }
    }

    public final void setLoadingStatus(Object value) {
        if (value == null) {
            mView.updateLoadingStatus(1);
            return;
        }
        if (!mView.isModelAvailable()) {
            statusPending = true;
            pendingStatus = value;
            return;
        }
        if ((value instanceof String)) {
            String status = (String) value;
            // Each status first passes through the one before it
            switch (status) {
                case "0":
                    // "0" only records the state and sends nothing to the view.
                    currentStatus = "0";
                    break;
                case "1":
                    // Going back also steps through "0": from "3", setting "1" first records "0"
                    // with no view call, then sends 0.
                    if (!"0".equals(currentStatus)) {
                        setLoadingStatus("0");
                    }
                    currentStatus = "1";
                    mView.updateLoadingStatus(0);
                    break;
                case "2":
                    if (!"1".equals(currentStatus)) {
                        setLoadingStatus("1");
                    }
                    currentStatus = "2";
                    mView.updateLoadingStatus(1);
                    break;
                case "3":
                    // Example: from "0", setting "3" recurses to "2" and then "1", so the view
                    // receives 0, 1, 2 in that order and currentStatus ends as "3".
                    if (!"2".equals(currentStatus)) {
                        setLoadingStatus("2");
                    }
                    currentStatus = "3";
                    mView.updateLoadingStatus(2);
                    break;
                default:
                    break;
            }
        }
    }
}

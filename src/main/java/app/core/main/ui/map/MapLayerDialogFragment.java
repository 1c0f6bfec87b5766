/*
 * Builds the dialog's views in code, with no layout file, from four resource arrays:
 * map_type_labels for the radio buttons, and the parallel arrays map_layer_keys and
 * map_layer_labels for the checkboxes. The caller sets mapTypeHandler, layerHandler and
 * verticalOffset before the dialog is shown. A null handler is skipped, but the layer preference
 * is still written. mapType lives only in this instance: it starts at 1 and follows the checked
 * button.
 */
package app.core.main.ui.map;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.teldarix.calroadreport.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The map's layers dialog: the map type (1 normal, 2 satellite, 3 terrain, 4 hybrid), handed to
 * mapTypeHandler, and one switch per layer. A switch stores its boolean preference (the key is the
 * layer name; "traffic" defaults to off, the item layers to on) and then calls
 * layerHandler(name, on). The dialog sits at verticalOffset from the top, at the end side.
 */
public final class MapLayerDialogFragment extends DialogFragment {
    public Function1<Integer, Unit> mapTypeHandler;
    public Function2<String, Boolean, Unit> layerHandler;
    public int verticalOffset;
    private int mapType = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // 16 dp in pixels. For example, a density of 2.0 gives 32 px of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        TextView typeTitle = new TextView(requireContext());
        typeTitle.setText(R.string.map_type);
        content.addView(typeTitle);
        RadioGroup types = new RadioGroup(requireContext());
        String[] typeLabels = getResources().getStringArray(R.array.map_type_labels);
        for (int i = 0; i < typeLabels.length; i++) {
            RadioButton button = new RadioButton(requireContext());
            // The i-th label gets id i + 1, so the checked id is the map type number itself. Index
            // 0 becomes type 1, and checkedId can be passed to mapTypeHandler unchanged.
            button.setId(i + 1);
            button.setText(typeLabels[i]);
            types.addView(button);
        }
        // The check is made before the listener is attached, so restoring the selection neither
        // changes mapType nor calls mapTypeHandler.
        types.check(mapType);
        types.setOnCheckedChangeListener((group, checkedId) -> {
            mapType = checkedId;
            if (mapTypeHandler != null) {
                mapTypeHandler.invoke(checkedId);
            }
        });
        content.addView(types);

        TextView layersTitle = new TextView(requireContext());
        layersTitle.setText(R.string.map_layers);
        content.addView(layersTitle);
        String[] keys = getResources().getStringArray(R.array.map_layer_keys);
        String[] labels = getResources().getStringArray(R.array.map_layer_labels);
        // The labels array must have at least as many entries as keys, or labels[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            CheckBox layer = new CheckBox(requireContext());
            layer.setText(labels[i]);
            // An unset key reads as true, except "traffic", which reads as false. The box is
            // checked before its listener is set, so showing it writes nothing and calls no
            // handler.
            layer.setChecked(preferences.getBoolean(key, !key.equals("traffic")));
            layer.setOnCheckedChangeListener((view, on) -> {
                // apply() updates the in-memory preferences at once, so a handler that reads the
                // key already sees the new value.
                preferences.edit().putBoolean(key, on).apply();
                if (layerHandler != null) {
                    layerHandler.invoke(key, on);
                }
            });
            content.addView(layer);
        }

        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(content);
        // A positive button with a null listener only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setView(scroll)
                .setPositiveButton(R.string.map_close, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null, for instance when the fragment is not shown as a dialog, so the
        // window is looked up defensively.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.TOP | Gravity.END;
            // With TOP gravity, y is the distance down from the top of the screen area.
            attributes.y = verticalOffset;
            window.setAttributes(attributes);
        }
    }
}

/*
 * A dialog that shows the code passed to newInstance, after a localized label looked up by name
 * with a fallback id. The result looks like "label: 123". The code is kept in the arguments
 * bundle, so it is read back in onCreateView rather than held only in a field.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class UgcWillUpdateDialog extends KaDialogFragment {
    private String mCode;
    public static UgcWillUpdateDialog newInstance(String code) {
		UgcWillUpdateDialog f = new UgcWillUpdateDialog();

		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing code argument gives null, and the concatenation below then shows the text
        // "null".
        mCode = getArguments().getString("code");
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),
                "kakalib_dialog_ugc_will_update", R.layout.activity_crop_picture), container, false);
        TextView tv = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "barCode", 2131361822));
        tv.setText(getResources().getString(
                KakaLibResourceUtil.getStringIdByName(getActivity(), "ugc_bar",
                        cn.sharesdk.R.string.ssdk_whatsapp_client_inavailable)) + ": " + mCode);
        return v;
    }
}

/*
 * Shows one page of the guide. The static factory packs the page index, title, image name, content
 * and sub-content into the argument bundle. onCreate reads the page, title, image and content
 * back, and onCreateView inflates the page layout, sets the content text and turns the image name
 * into a drawable id through Consts. The arguments must come from newInstance, because onCreate
 * reads them without checking that any exist.
 */
package net.brirabex.nscitizen.Guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

public class GuideFragment extends Fragment {
    private int page;
    private String title;
    private String image;
    private String content;
    Consts consts;

    /**
     * The bundle keys written here must match the keys read in onCreate.
     */
    public static GuideFragment newInstance(int page, String title, String image, String content, String subContent) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putString("someImage", image);
        args.putString("someContent", content);
        args.putString("someSubContent", subContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consts = new Consts(getActivity());
        // If "someInt" is absent, the page defaults to 0.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        image = getArguments().getString("someImage");
        content = getArguments().getString("someContent");
    }

    TextView guide_content;
    ImageView guide_icon;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_stamp_guide, container, false);
        guide_content = root.findViewById(R.id.guide_content);
        guide_icon = root.findViewById(R.id.guide_icon);
        guide_content.setText(content);
        // The image name is looked up as a "drawable" resource, so it must name an existing
        // drawable, for example "bg_stamp_guide1".
        guide_icon.setImageResource(Consts.stringToresource(image,"drawable"));
        return root;
    }
}

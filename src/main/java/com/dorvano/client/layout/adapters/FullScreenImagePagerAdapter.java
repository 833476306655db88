/*
 * Pages of a full-screen image gallery, one for each string pair in the list given to the
 * constructor. Each page is inflated when the ViewPager asks for it. If a current expert with an
 * id and web token exists, the page also starts a request through the expert network client, whose
 * completion blocks receive the hosting activity and the page's ImageView. The inflated view
 * itself is the page key, so isViewFromObject is an identity test and destroyItem only removes the
 * view.
 */
package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.ExpertFullScreenImageGalleryActivity;
import com.dorvano.client.layout.activities.TaggedBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair2;
import com.syvonia.jfkit.data.Blocks;
import app.auth.ExpertNetworkManager;
import api.ApiProvider;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FullScreenImagePagerAdapter extends PagerAdapter {
    private ImageGalleryHost host;
    /**
     * Holds the constructor's list directly rather than a copy, so getCount reflects later changes
     * to that list.
     */
    private final List<StringPair2> items;

    public FullScreenImagePagerAdapter(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View instantiateItem(ViewGroup viewPager, int i) {
        View inflate = ((LayoutInflater) viewPager.getContext().getSystemService("layout_inflater")).inflate(R.layout.fullscreen_image, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_full_screen);
        StringPair2 pair = this.items.get(i);
        // The host is null until setHost is called, and that null is what the completion blocks
        // then receive.
        ExpertFullScreenImageGalleryActivity activity = (ExpertFullScreenImageGalleryActivity) this.host;
        ExpertCoreManager instance = ExpertCoreManager.getInstance();
        Expert currentExpert = instance.getCurrentExpert();
        if (currentExpert != null) {
            String id = currentExpert.id;
            String token = currentExpert.webToken;
            String first = pair.getFirst();
            String second = pair.getSecond();
            // The request runs only when all four strings are non-empty; otherwise the page is
            // still added, with its image left untouched here.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
                ((ExpertNetworkManager) ((ApiProvider) instance.getClient())).sendTextMessage(id, token, first, second, false, new Blocks.Completion<>(new ActionBlock(activity, imageView, 13), new TaggedBlock(13, activity)));
            }
        }
        viewPager.addView(inflate, 0);
        return inflate;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup viewPager, int position, Object object) {
        viewPager.removeView((View) object);
    }

    public final void setHost(ExpertFullScreenImageGalleryActivity expertFullScreenImageGalleryActivity) {
        this.host = expertFullScreenImageGalleryActivity;
    }
}

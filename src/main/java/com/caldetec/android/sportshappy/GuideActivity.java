/*
 * Shows the first-run guide. The image names from ConfigHelper.getGuideImages feed a ViewPager
 * adapter that builds one stretched ImageView per page, and a tap on the last page starts
 * LoginActivity and closes the guide.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ConfigHelper;

import app.util2.ResourceUtils;

/**
 * 首次打开的引导页：Config.xml 里 guideImgs 的图片逐页滑动，点最后一页进入登录
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // Final so the anonymous adapter can read it; the page count equals its length.
        final String[] images = ConfigHelper.getGuideImages(this);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Names are turned into drawable ids at runtime; a missing name gives 0.
                imageView.setImageResource(ResourceUtils.getDrawableId(GuideActivity.this, images[position]));
                // Only the last page gets a click listener: with three images only position 2
                // leads on.
                if (position == images.length - 1) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLogin();
                        }
                    });
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager keeps only nearby pages, so views are removed as they move away and
                // rebuilt by instantiateItem when needed again.
                container.removeView((View) object);
            }
        });
    }

    private void openLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        ActivityUtils.startActivity(this, intent);
        // finish removes the guide, so Back from the login screen does not return to it.
        finish();
    }

    @Override
    public View getContentView() {
        return null;
    }
}

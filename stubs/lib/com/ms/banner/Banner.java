// Stand-in for the unserved ms Banner library: a ViewPager of the holder's page views that can turn by itself and reports clicks by position.
package com.ms.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<?> datas = new ArrayList<>();
    private BannerViewHolder holder;
    private OnBannerClickListener clickListener;
    private boolean autoPlay = true;
    private boolean loop = true;
    private int delayTime = 3000;
    private boolean started;
    /**
     * Here loop only decides whether the timed turn wraps from the last page back to the first;
     * the adapter has one page per item, so a hand swipe stops at either end, whereas the
     * library's loop also lets a swipe carry on past the ends.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= datas.size()) {
                if (!loop) return;
                next = 0;
            }
            pager.setCurrentItem(next);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public <T> Banner setPages(List<T> datas, BannerViewHolder<T> holder) {
        this.datas = datas;
        this.holder = holder;
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Banner start() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = holder.createView(getContext(), position, datas.get(position));
                if (clickListener != null) {
                    page.setOnClickListener(v -> clickListener.onBannerClick(datas, position));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        started = true;
        play();
        return this;
    }

    private void play() {
        handler.removeCallbacks(turn);
        if (started && autoPlay && datas.size() > 1) handler.postDelayed(turn, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

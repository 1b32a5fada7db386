// Stand-in for the unserved ms Banner library: told which page was clicked.
package com.ms.banner.listener;

import java.util.List;

public interface OnBannerClickListener {
    void onBannerClick(List datas, int position);
}

package com.tordera.map2p.template;

/**
 * A page of the product pager, told each time the pager selects a page
 */
public interface ProductPage {
    void onPageSelected(int position);
}

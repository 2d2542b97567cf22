/*
 * Package-private holder keeping one row's rounded goods image view.
 */
package com.rh.match.adapter;

import com.rh.match.view.XCRoundRectImageView;

class ViewHolder {

		XCRoundRectImageView good_img;
	}

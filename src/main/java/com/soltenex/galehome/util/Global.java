/*
 * Holds three cell colors, each read from the app resources through the GalApplication singleton
 * on first request and cached in a static field after that.
 */
package com.soltenex.galehome.util;

import com.soltenex.utils.GalApplication;
import com.soldevex.galehome.R;

public class Global {

	/**
	 * -1 marks a color not yet loaded, so a color that resolves to -1 (opaque white) is fetched
	 * again on every call.
	 */
	static int cell_layout_color = -1;
	static int cell_text_color =-1;
	static int cell_shadow_color =-1;
	
	public static int getCellLayoutColor(){
		if(cell_layout_color == -1){
			cell_layout_color = GalApplication.getInstance().getResources().getColor(R.color.cell_layout_color);
		}
		return cell_layout_color;
	}
	
	public static int getCellTextColor(){
		if(cell_text_color == -1){
			cell_text_color = GalApplication.getInstance().getResources().getColor(R.color.cell_name_color);
		}
		return cell_text_color;
	}
	
	public static int getCellShadowColor(){
		if(cell_shadow_color == -1){
			cell_shadow_color = GalApplication.getInstance().getResources().getColor(R.color.cell_shadow_color);
		}
		return cell_shadow_color;
	}
	
}

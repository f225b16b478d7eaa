/*
 * Product availability states with bit-style ids, whose display names and colors come from app
 * resource arrays.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.PlayerApp;

import ir.ac.samt.bookreader.R;

public enum ProductState {
	READY(0x1), 
	UNAVAILABLE(0x2), 
	STOP_PRODUCTION(0x4), 
	COMING_SOON(0x8);

	private final int id;

	ProductState(int id) {
		this.id = id;
	}

	/**
	 * Unknown ids, including combinations such as 0x3, fall back to READY.
	 */
	public static ProductState get(int id)
    {
        for(ProductState state : ProductState.values())
            if(state.id == id)
                return state;
		return ProductState.READY;
    }

	public static String getStateName(int state)
    {
        return ProductState.get(state).getName();
    }

	/**
	 * Both resource arrays are indexed by ordinal, not by id, so their entries must follow
	 * declaration order: COMING_SOON reads index 3.
	 */
	public int getColor() {
        //noinspection UnnecessaryLocalVariable
        int color = PlayerApp.context.getResources().getIntArray(
				R.array.public_enum_product_states_color)[ordinal()];
        return color;
	}

	public int getId()
    {
        return id;
    }

	public String getName()
    {
        //noinspection UnnecessaryLocalVariable
        String text = PlayerApp.context.getResources().getStringArray(
				R.array.public_enum_product_states)[ordinal()];
        return text;
    }
}

package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.AirPerson;

/**
 * Saved passengers (person type 0: name and ID number) or contacts (any other type: name,
 * phone and email); img_icon3 shows on the selected ones.
 */
public class PassengerAdapter extends ListBaseAdapter<AirPerson> {

	private int personType;

	public PassengerAdapter(Context context) {
		super(context);
	}

	public void setPersonType(int personType) {
		this.personType = personType;
		notifyDataSetChanged();
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_passenger;
	}

	@Override
	protected void bindRow(View row, AirPerson person, int position) {
		setText(row, R.id.tv_person_name, person.getName());
		if (personType == 0) {
			setText(row, R.id.tv_person_detail, person.getIdentity());
		} else {
			setText(row, R.id.tv_person_detail, person.getTel() + (person.getEmail() == null ? "" : "  " + person.getEmail()));
		}
		row.findViewById(R.id.img_icon3).setVisibility(person.isSelected() ? View.VISIBLE : View.INVISIBLE);
	}
}

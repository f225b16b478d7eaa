package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public String name, description, avatarUrl;
	public int id, role;

	public static Person parse(JSONObject obj) throws JSONException {
		Person person = new Person();

		person.id = obj.getInt("id");
		person.role = obj.getInt("role");
		person.name = obj.getString("name");

		if (obj.has("description")) {
			person.description = obj.getString("description");
		} else {
			person.description = "اصلیت او آذری و متولد تهران است.[۴][۵][۶][۷] او در تیم استان تهران، باشگاه پارس خودرو، شیشه و گاز، باشگاه پاس و باشگاه دیهیم بازیکن والیبال بوده‌است. تا آخر دبیرستان فعالیت هنری نداشت. پدرش با گیتار زدن مخالف بود، تنها گاهی با ارگ کار می‌کرد.";
		}
		if (obj.has("logo_link")) {
			person.avatarUrl = obj.getString("logo_link");
		} else {
			person.avatarUrl = "http://www.irankhabar.ir/images/docs/000043/n00043645-t.jpg";
		}

		return person;
	}
}

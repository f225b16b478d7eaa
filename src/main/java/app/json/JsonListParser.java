package app.json;

import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.data_access.structure.PaymentGate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the JSON arrays of the gate and notification lists, item by item.
 */
public final class JsonListParser
{
	public static ArrayList<PaymentGate> parse(JSONArray array) throws JSONException
	{
		ArrayList<PaymentGate> gates = new ArrayList<PaymentGate>();
		for (int i = 0; i < array.length(); i++)
		{
			gates.add(PaymentGate.parse(array.getJSONObject(i)));
		}
		return gates;
	}

	/** data is the text of a JSON array of Notification. */
	public static ArrayList<Notification> parseNotifications(String data) throws JSONException
	{
		JSONArray array = new JSONArray(data);
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		for (int i = 0; i < array.length(); i++)
		{
			notifications.add(Notification.parse(array.getJSONObject(i)));
		}
		return notifications;
	}
}

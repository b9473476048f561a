package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;

/** Lets tests start a region of the process engine stand-in anew from its starting content. */
public class TestRegions {
	public static void restart(int number) throws Exception {
		InputStream in = Region.class.getResourceAsStream("/engine-content.json");
		JSONObject regions = (JSONObject) JSONObject.parse(in).get("regions");
		in.close();
		Region.get(number);
		Region.remove(number);
		Region.put(new Region(number, (JSONObject) regions.get(Integer.toString(number))));
	}
}

// Stand-in for the process engine API's role of an application space: its members and the work baskets it sees.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

public class VWRoleDefinition extends VWNamed {
	private String homePageURL;
	private VWParticipant[] participants = {};
	private VWWorkBasketDefinition[] workBaskets = {};

	VWRoleDefinition(String name) {
		super(name);
	}

	/** Work baskets are named "queue/basket". */
	VWRoleDefinition(JSONObject c, VWSystemConfiguration conf) {
		this(Region.str(c, "name"));
		description = Region.str(c, "description");
		homePageURL = Region.str(c, "homePage");
		participants = Region.px(c, "participants");
		String[] b = Region.strings(c, "workBaskets");
		workBaskets = new VWWorkBasketDefinition[b.length];
		for (int i = 0; i < b.length; i++)
			workBaskets[i] = Region.find(conf.getQueueDefinition(b[i].split("/")[0]).workBaskets, b[i].split("/")[1]);
	}

	public String getHomePageURL() { return homePageURL; }
	public void setHomePageURL(String url) { homePageURL = url; }
	public VWParticipant[] fetchRoleParticipants() { return participants; }
	public void setRoleParticipants(VWParticipant[] px) { participants = px; }
	public VWWorkBasketDefinition[] getWorkBasketDefinitions() { return workBaskets; }
	public void setWorkBasketDefinitions(VWWorkBasketDefinition[] baskets) { workBaskets = baskets; }
}

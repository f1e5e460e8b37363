/*
 * Wraps a StoryUpdateDTO as a request to the UpdateStory path that it passes to BBStoryServerAPI.
 */
package com.ixririo.publiccomponent.netapi;

import com.jh.util.GsonUtil;
import com.ixririo.publiccomponent.entity.StoryUpdateDTO;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;

/**
 * Saves an edited story that was uploaded again; the whole DTO goes under "arg", as CreateStoryAPI
 * sends a new one.
 */
public class UpdateStoryAPI extends BBStoryServerAPI {

	private static final String RELATIVE_URL = "/Pelmedor.AMP.MVP.SV.StorySV.svc/UpdateStory";

	/**
	 * Read only when the body is built, so changes made to the DTO before then are sent.
	 */
	private StoryUpdateDTO mStory;

	public UpdateStoryAPI(StoryUpdateDTO story) {
		super(RELATIVE_URL);
		mStory = story;
	}

	@Override
	protected String getRequestParams() {
		// The DTO's JSON is joined in by string concatenation, so its text must itself be valid
		// JSON for the body to parse.
		return "{\"arg\":" + GsonUtil.format(mStory) + "}";
	}
}

/*
 * Carries one response: a level's categories, the recommended stories, the encrypted categories
 * and the ids of categories withheld from the user. The fields have no initial value and no
 * setters, so each getter returns null unless the reader filled that key, and it returns the
 * stored list itself.
 */
package com.ixririo.category.entity;

import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryResponseDTO;
import com.ixririo.publiccomponent.rightsmanage.EncryptedCategoryDTO;

import java.util.List;

/**
 * Data of CategorySV.svc/GetCategoriesWithRecommendedStories: one level of categories with the
 * recommended stories, the password-protected categories and the ones this user may not open.
 * Read by Gson, so the fields carry the server's key names.
 */
public class CategoryDTONew {

	private List<MediaCategoryDTO> CategoryList;
	private List<RecommendStoryResponseDTO> RecommendedStoryList;
	private List<EncryptedCategoryDTO> EncryptedCategoryDir;
	private List<String> CategoryIdListNotForUser;

	public List<MediaCategoryDTO> getCategoryList() {
		return CategoryList;
	}

	public List<RecommendStoryResponseDTO> getRecommendedStoryList() {
		return RecommendedStoryList;
	}

	public List<EncryptedCategoryDTO> getEncryptedCategoryDir() {
		return EncryptedCategoryDir;
	}

	public List<String> getCategoryIdListNotForUser() {
		return CategoryIdListNotForUser;
	}
}

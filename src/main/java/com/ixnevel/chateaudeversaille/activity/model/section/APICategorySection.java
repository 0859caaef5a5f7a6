/*
 * Stores a category section as a Realm object that Gson also fills from JSON with an id, a name,
 * an ordering and a list of category ids. The ids arrive as plain integers. resolveRelationships
 * turns them into the linked categories list by querying Realm, then writes the section back. The
 * public getters and setters go through the realmGet$/realmSet$ accessors, so they reach the same
 * fields a Realm proxy works on. Call resolveRelationships only once the referenced categories are
 * stored, because ids with no match are dropped.
 */
package com.ixnevel.chateaudeversaille.activity.model.section;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable;
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory;

import io.realm.APICategorySectionRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

@RealmClass
public class APICategorySection implements APICategorySectionRealmProxyInterface, SyncResolvable, RealmModel {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("id")
	@Expose
	private int id;

	@SerializedName ("name")
	@Expose
	private String name;

	/**
	 * Raw category ids from the JSON key categorys. They become objects only in
	 * resolveRelationships, and their order sets the order of the resolved list.
	 */
	@SerializedName ("categorys")
	@Expose
	private List<Integer> categoryIds;
	/**
	 * Resolved categories. The field has no Gson annotations, so it is filled locally through
	 * addCategory or resolveRelationships.
	 */
	private RealmList<APICategory> categories;

	@SerializedName ("ordering")
	@Expose
	private int order;

	// ---------------------------------------------
	// Initialization
	// ---------------------------------------------

	public APICategorySection() {
		// On a Realm proxy subclass this binds the object context before the lists below are
		// assigned; a plain instance skips it.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).injectObjectContext();
		}
		// Gson uses this constructor, so these empty lists mean a JSON section with no categorys
		// key still resolves to an empty list instead of hitting a null one.
		this.categoryIds = new ArrayList<>();
		this.setCategories(new RealmList<APICategory>());
	}

	public void addCategory(APICategory category) {
		// A null or empty list is replaced by a fresh RealmList first, so adding works even after
		// setCategories(null).
		if (this.getCategories() == null || this.getCategories().size() == 0) {
			this.resetListCategories();
		}
		this.getCategories().add(category);
	}

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public RealmList<APICategory> getCategories() {
		return this.realmGet$categories();
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public int getId() {
		return this.realmGet$id();
	}

	public String getName() {
		return this.realmGet$name();
	}

	public int getOrder() {
		return this.realmGet$order();
	}

	public void resetListCategories() {
		this.setCategories(new RealmList<APICategory>());
	}

	@Override
	public void resolveRelationships(Realm realm) {
		// Clearing first makes repeated calls rebuild the list rather than append to it. For
		// example, ids [3, 7, 3] with category 7 not stored give the categories [3, 3].
		this.getCategories().clear();
		for (Integer id : this.categoryIds) {
			// Matches each id against the id field of stored categories. An id with no stored
			// category is skipped without error.
			APICategory category = realm.where(APICategory.class).equalTo("id", id).findFirst();
			if (category != null) {
				this.getCategories().add(category);
			}
		}
		// Writes the section with its resolved list. Realm requires this call to run inside a
		// write transaction.
		realm.copyToRealmOrUpdate(this);
	}

	public void setCategories(RealmList<APICategory> categories) {
		this.realmSet$categories(categories);
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setId(int id) {
		this.realmSet$id(id);
	}

	public void setName(String name) {
		this.realmSet$name(name);
	}

	public void setOrder(int order) {
		this.realmSet$order(order);
	}

	// ---------------------------------------------
	// Getters and setters (from RealmObjectInterface)
	// ---------------------------------------------

	@Override
	public RealmList realmGet$categories() {
		// Direct field access, returned as a raw RealmList. The public getters call these
		// accessors so that a Realm proxy overriding them serves managed data instead.
		return categories;
	}

	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public int realmGet$order() {
		return order;
	}

	@Override
	public void realmSet$categories(RealmList categories) {
		this.categories = categories;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$order(int order) {
		this.order = order;
	}
}

/*
 * Represents a tag with a required name and an optional slug and converts it to a JSONObject. The
 * string constructor checks the name and builds the JSON at once; the JSON constructor reads the
 * fields and keeps the given object as the cached JSON. toJson rebuilds that cache only when it is
 * null.
 */
package com.tallerel.TallerelMobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class XTag {

    private String name = "";
    private String slug = "";
    private JSONObject json = null;

    public XTag(String name, String slug){
        if (name == null || name.length() == 0){
            throw new IllegalArgumentException("name is empty");
        }
        slug = slug == null ? "" :slug;//slug is optional

        this.name = name;
        this.slug = slug;
        this.json = null;
        buildJson();
    }

    public XTag(JSONObject o){

        if (o == null || !o.has("name")){
            throw new IllegalArgumentException("invalid xtag json object");
        }

        try
        {
            name = o.getString("name");
            try
            {
                // When slug is absent, getString throws JSONException, which is swallowed, so slug
                // keeps its "" initializer.
                slug = o.getString("slug");//optional
            }
            catch (Exception e){}

            // Keeps the caller's object itself, so toJson returns that same instance, including
            // any keys besides name and slug.
            json = o;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("failed to create object");
        }
    }

    private void buildJson()
    {
        try
        {
            json = new JSONObject();
            json.put("name", name);
            // An empty slug is left out of the JSON instead of being written as "".
            if (slug.length() > 0)
            {
                json.put("slug", slug);
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            // Leaving json null makes the next toJson call try buildJson again.
            json = null;
        }
    }


    public String getName(){
        return name;
    }

    public JSONObject toJson(){
        if (json == null){
            buildJson();
        }

        return json;
    }

    public String toString(){
        return name;
    }
}

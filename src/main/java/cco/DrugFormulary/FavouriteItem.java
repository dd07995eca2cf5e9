/*
 * One favourite as DatabaseHandler stores it: its row id, and the name and link of the document.
 */
package cco.DrugFormulary;

public class FavouriteItem extends Item
{
	int _id;
	String _link;

	public FavouriteItem()
	{
	}

	public FavouriteItem(int id, String name, String link)
	{
		this._id = id;
		this._name = name;
		this._link = link;
	}

	public FavouriteItem(String name, String link)
	{
		this._name = name;
		this._link = link;
	}

	public int getID()
	{
		return this._id;
	}

	public void setID(int id)
	{
		this._id = id;
	}

	public String getLink()
	{
		return this._link;
	}

	public void setLink(String link)
	{
		this._link = link;
	}
}

/*
 * A named entry; DataSource shows its name, and FavouriteItem builds on it.
 */
package cco.DrugFormulary;

public class Item
{
	String _name;

	public String getName()
	{
		return this._name;
	}

	public void setName(String name)
	{
		this._name = name;
	}
}

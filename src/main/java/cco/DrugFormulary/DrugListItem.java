/*
 * One row of the drug lists: a drug name, or a letter header, with the id its tap searches for
 * ("section" for a header).
 */
package cco.DrugFormulary;

public class DrugListItem
{
	private String theTitle;
	private String theId;

	public DrugListItem(String theTitle, String theId)
	{
		this.theTitle = theTitle;
		this.theId = theId;
	}

	public String gettheTitle()
	{
		return this.theTitle;
	}

	public String gettheId()
	{
		return this.theId;
	}
}

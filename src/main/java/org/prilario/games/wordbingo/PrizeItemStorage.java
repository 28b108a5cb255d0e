/*
 * Keeps four int arrays of the same size, named for a row, a column and two diagonals, and checks
 * whether one array holds a single value throughout. Each isAllEqual check compares every entry
 * with the first, so sizes 0 and 1 count as equal. checkForrow copies the row's first value into
 * rowval and needs a size of at least 1.
 */
package org.prilario.games.wordbingo;

public class PrizeItemStorage
{
	int[] rowprize;
	int colval;
	int digval;
	int rowval;
	int[] columnprize;
	int[] dig1;
	int[] dig2;
	int size;
	public PrizeItemStorage(int size)
	{
		rowprize=new int[size];
		columnprize=new int[size];
		dig1=new int[size];
		dig2=new int[size];
		this.size=size;
	}

	public void checkForrow()
	{
		this.rowval=this.rowprize[0];
	}
	public boolean isAllEqual_column()
	{
		boolean ans=true;

		for(int i=1;i<columnprize.length;i++)
		{
			if(columnprize[0]!=columnprize[i])
				ans=false;
		}
		return ans;
	}
	public boolean isAllEqual_row()
	{
		boolean ans=true;

		for(int i=1;i<rowprize.length;i++)
		{
			if(rowprize[0]!=rowprize[i])
				ans=false;
		}
		return ans;
	}
	public boolean isAllEqual_dig0()
	{
		boolean ans=true;

		for(int i=1;i<dig1.length;i++)
		{
			if(dig1[0]!=dig1[i])
				ans=false;
		}
		return ans;
	}
	public  boolean isAllEqual_dig1()
	{
		boolean ans=true;

		for(int i=1;i<dig2.length;i++)
		{
			if(dig2[0]!=dig2[i])
				ans=false;
		}
		return ans;
	}

}

/*
 * Reads a worksheet's solver data and lets changes to its formulas be undone and redone.
 * getParameters looks up the doors object keyed (210, 5), takes the aux sheet row it names, and
 * collects that row's SheetFormula entries in order. SolverEdit holds one byte[] stack per such
 * formula and exchanges them with the formulas' current stacks on each undo or redo, so successive
 * calls alternate between two states.
 */
package emo.ss.dialog.psolver;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetFormula;

import java.util.Vector;

public class ParameterModel {
	
	public static Vector<Object> getParameters(Worksheet ws){
		// Stays null when the doors object is not an int array, when the row is empty, or when it
		// holds no SheetFormula, so callers receive null rather than an empty vector.
		Vector<Object> v = null;
		// the doors object holds the aux sheet row of the solver data
		Object doorsObject = ws.getDoorsObject(210, 5);
		if(doorsObject instanceof int[]){
			DoorsSheet auxSheet = ws.getAuxSheet();
			int row = ((int[])doorsObject)[0];
			Object[] solveObj = auxSheet.getRowObject(row);
			
			
			if (solveObj == null || solveObj.length == 0) {
				return v;
			}
			for (int i = 0; i < solveObj.length; i++) {
				if (solveObj[i] instanceof SheetFormula) {
					if (v == null) {
						v = new Vector<Object>();
					}
					
					v.add(solveObj[i]);
				}
			}
		}
		return v;
	}
	

	
	public static class SolverEdit extends EAbstractUndoableEdit{
		
		/**
		 * The sheet is looked up again from these IDs through DoorsRegistry on every undo or redo
		 * instead of keeping a Worksheet reference.
		 */
		private int bookID;
		
		private int sheetID;
		
		/**
		 * Holds one stack per SheetFormula in row order; after each swap it holds the stacks that
		 * were replaced.
		 */
		private Vector<byte[]> targetStackList;
		
		public SolverEdit(Worksheet ws, Vector<byte[]> stackList){
			bookID = ws.getBook().getBookID();
			sheetID = ws.getID();
			targetStackList = stackList;
		}
	
		@Override
		public boolean redo(){
			// Stacks are swapped only when the base edit accepts the redo; undo follows the same
			// rule.
			if(!super.redo()){
				return false;
			}
			setStackList();
			return true;
		}
		
		
		@Override
		public boolean undo(){
			if(!super.undo()){
				return false;
			}
			setStackList();
			return true;
		}
		
		// swaps the formulas' current stacks with the stored ones
		private void setStackList(){
			Worksheet ws = DoorsRegistry.getBook(bookID).getWorkbook().getSheet(sheetID);
			Object doorsObject = ws.getDoorsObject(210, 5);
			if(!(doorsObject instanceof int[])){
				return;
			}
			
			int row = ((int[])doorsObject)[0];
			Object[] solveObj = ws.getDoorsRowObject(row);
			if(solveObj == null){
				return;
			}
			Vector<byte[]> backStackList = new Vector<byte[]>();
			int index = 0;
			// The i-th SheetFormula takes the i-th stored stack, so the row must hold the same
			// formulas in the same order as when the list was made; each current stack is cloned
			// before it is replaced.
			for (int i = 0; i < solveObj.length; i++) {
				if (solveObj[i] instanceof SheetFormula) {
					SheetFormula var = (SheetFormula) solveObj[i];
					backStackList.add(var.getStack().clone());
					var.setStack(targetStackList.get(index));
					index++;
				}
			}
			
			// Keeping the replaced stacks lets the next undo or redo put them back.
			targetStackList = backStackList;
		}
	}
}

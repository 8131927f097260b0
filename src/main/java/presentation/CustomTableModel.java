/*
 * A table model that starts with no rows and refuses every cell edit, so tables are read-only.
 */
package presentation;

import javax.swing.table.DefaultTableModel;

public class CustomTableModel extends DefaultTableModel {
	
	private static final long serialVersionUID = 2131513271751380757L;
	
	public CustomTableModel(String columnNames[]) {
		// Zero starting rows; callers fill rows later through addRow.
		super(columnNames, 0);
	}

	// Make all cells not editable
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
}

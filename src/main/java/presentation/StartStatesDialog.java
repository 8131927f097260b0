package presentation;

import abstraction.Service;
import abstraction.State;

import control.CState;
import control.Community;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog to choose the starting states of the target and of each available service.
 * The constructor returns once the user has closed the dialog; the chosen states are null unless
 * the user pressed OK.
 */
public class StartStatesDialog extends JDialog {

	private static final long serialVersionUID = 4605170312917437529L;

	// The chosen states, set only by OK
	private State targetStartState = null;
	private CState availableStartStates = null;

	// One choice for the target and one for each available service, in community order
	private JComboBox<State> targetCombo;
	private JComboBox<State>[] serviceCombos;

	/**
	 * Creates the dialog and shows it until the user closes it
	 * @param owner the frame over which the dialog is shown
	 * @param targetService the target service
	 * @param community the community of the available services
	 */
	@SuppressWarnings("unchecked")
	public StartStatesDialog(OrchestratorFrame owner, Service targetService, Community community) {
		super(owner, "Choose starting states", true);
		// Without a computed orchestrator there is nothing to start from
		if (targetService == null || community == null) {
			JOptionPane.showMessageDialog(owner, "Compute the orchestrator first", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel choices = new JPanel(new GridLayout(0, 2, 10, 10));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		targetCombo = createCombo(targetService, targetService.getInitialState());
		choices.add(new JLabel("Target " + targetService.getName()));
		choices.add(targetCombo);
		CState initialStates = community.getInitialStates();
		serviceCombos = new JComboBox[community.size()];
		for (int i = 0; i < community.size(); i++) {
			Service service = community.getService(i);
			serviceCombos[i] = createCombo(service, initialStates.get(i));
			choices.add(new JLabel(service.getName()));
			choices.add(serviceCombos[i]);
		}

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				State[] states = new State[serviceCombos.length];
				for (int i = 0; i < states.length; i++) {
					states[i] = (State) serviceCombos[i].getSelectedItem();
				}
				targetStartState = (State) targetCombo.getSelectedItem();
				availableStartStates = new CState(states);
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		// Modal: blocks until OK, Cancel or the window is closed
		setVisible(true);
	}

	/**
	 * Creates a choice among the states of the service
	 * @param service the service whose states are listed
	 * @param selected the state chosen at first
	 * @return the new combo box
	 */
	private JComboBox<State> createCombo(Service service, State selected) {
		JComboBox<State> combo = new JComboBox<State>();
		Iterator<State> states = service.getStates();
		while (states.hasNext()) {
			combo.addItem(states.next());
		}
		combo.setSelectedItem(selected);
		return combo;
	}

	/**
	 * 
	 * @return the chosen start state of the target, null if the dialog was not confirmed
	 */
	public State getTargetStartState() {
		return targetStartState;
	}

	/**
	 * 
	 * @return the chosen start states of the available services, null if the dialog was not confirmed
	 */
	public CState getAvailableStartStates() {
		return availableStartStates;
	}

}

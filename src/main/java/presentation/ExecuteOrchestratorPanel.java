package presentation;

import abstraction.Action;
import abstraction.Service;
import abstraction.State;
import abstraction.StateAction;

import control.CState;
import control.Community;
import control.Orchestrator;
import control.OrchestratorKey;
import control.SimulatedBy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

import presentation.graph.GraphFactory;

/**
 * Steps the target service one transition at a time and moves exactly one community service per
 * executed action. presentStateTarget, presentStateAvailableServices and sm must always describe
 * the same moment of that simulation.
 */
public class ExecuteOrchestratorPanel extends JPanel {

	private static final long serialVersionUID = -8112895237970803475L;
	
	// Reference to the Frame that is the owner
	private OrchestratorFrame owner = null;
	
	// Swing components of the panel
	private JLabel orchestratorLabel = null;
	private JLabel targetPresentStateLabel = null;
	private JButton doActionButton = null;
	private JButton setStartStatesButton = null;
	private JScrollPane graphScrollPane = null;
	private JScrollPane targetActionsScrollPane = null;
	private JScrollPane availablePresentStatesScrollPane = null;
	private JScrollPane availableServicesScrollPane = null;
	private JTable targetActionsTable = null;
	private JTable availablePresentStatesTable = null;
	private JTable availableServicesTable = null;
	
	// Table models
	private CustomTableModel actionsModel;
	private CustomTableModel availablePresentStateModel;
	private CustomTableModel availableServicesModel;
	
	// Graph representing the target service
	private JGraph graph = null;

	// Column names of the different table models
	private static final String[] actionColumnName = {"Action", "Next State"};
	private static final String[] availablePresentStateColumnName = {"Service", "Present State"};
	private static final String[] availableServicesColumnName = {"Service"};
	
	// Variables maintaining the state of the simulation
	private State presentStateTarget = null;
	private CState presentStateAvailableServices = null;
	private Service targetService = null;
	private Community community;
	private Orchestrator orchestrator;
	private SimulatedBy sm = null;
	private HashMap<String, Integer> indexServices;
	private HashMap<State, DefaultGraphCell> stateTable;
	private HashMap<StateAction, DefaultEdge> actionTable;
	private DefaultEdge selectedEdge;
	
	/**
	 * Creates a panel that is able to execute the orchestrator
	 * @param newOwner The frame that has this panel as content
	 */
	public ExecuteOrchestratorPanel(OrchestratorFrame newOwner) {
		// initialize does not use owner, so setting owner afterwards is enough for the start
		// states dialog.
		super();
		
		// Initialize all swing components
		initialize();
		
		// maintain a reference to the owner
		owner = newOwner;
	}

	/**
	 * This method initializes this panel. 
	 * All swing components are placed on the panel
	 */
	private void initialize() {
		
		// Constraint for the button to change the starting states
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints10.ipadx = 40;
		gridBagConstraints10.gridy = 0;
		// Constraint for the table with the available services
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints9.gridy = 3;
		gridBagConstraints9.weightx = 0.0;
		gridBagConstraints9.weighty = 1.0;
		// The horizontal padding widens the services table beyond its preferred width. The other
		// two tables use the same value, so all three line up.
		gridBagConstraints9.ipadx = 144;
		gridBagConstraints9.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints9.gridx = 0;
		// Constraint for the table with the present available states
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints6.gridy = 6;
		gridBagConstraints6.weightx = 0.0;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints6.ipadx = 144;
		gridBagConstraints6.gridx = 0;
		// Constraint for the table with the actions the controller can execute
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.weightx = 0.0;
		gridBagConstraints5.weighty = 1.0;
		gridBagConstraints5.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints5.ipadx = 144;
		gridBagConstraints5.gridx = 0;
		// Constraint for the panel holding the graph representing the target
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.fill = GridBagConstraints.BOTH;
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.weightx = 1.0;
		gridBagConstraints8.weighty = 1.0;
		// Starting at row 1 with height 7, the graph spans rows 1 to 7 of column 1, beside the
		// labels, tables and button stacked in column 0. The start states button sits above it in
		// row 0.
		gridBagConstraints8.gridheight = 7;
		gridBagConstraints8.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints8.gridx = 1;
		// Constraint for the label with the present state
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints4.ipadx = 45;
		gridBagConstraints4.gridy = 1;
		targetPresentStateLabel = new JLabel();
		targetPresentStateLabel.setText("Target Present State:");
		// Constraint for the button to let the controller a step
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints3.ipadx = 40;
		gridBagConstraints3.gridy = 5;
		// Constraint for the label with the title of the panel
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints2.ipadx = 32;
		gridBagConstraints2.gridy = 0;
		orchestratorLabel = new JLabel();
		orchestratorLabel.setText("Orchestrator Generator");
		
		// The panel's size: 300 x 200 pixels
		this.setSize(300, 200);
		// Use a gridbaglayout
		this.setLayout(new GridBagLayout());
		// Now add all components
		this.add(orchestratorLabel, gridBagConstraints2);
		this.add(getDoActionButton(), gridBagConstraints3);
		this.add(targetPresentStateLabel, gridBagConstraints4);
		this.add(getGraphScrollPane(), gridBagConstraints8);
		this.add(getTargetActionsScrollPane(), gridBagConstraints5);
		this.add(getAvailablePresentStatesScrollPane(), gridBagConstraints6);
		this.add(getAvailableServicesScrollPane(), gridBagConstraints9);
		this.add(getSetStartStatesButton(), gridBagConstraints10);
	}

	/**
	 * This method initializes doActionButton
	 * This buttons is pressed when the controller must execute the selected action
	 * @return javax.swing.JButton
	 */
	private JButton getDoActionButton() {
		if (doActionButton == null) {
			doActionButton = new JButton();
			doActionButton.setText("Execute Action");
			doActionButton.setToolTipText("Execute the selected Action");
			
			// Define the code that is executed when the buttons is pressed
			doActionButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Get the index of the selected action
					int actionIndex = targetActionsTable.getSelectedRow();
					// Get the index of the selected service
					int serviceIndex = availableServicesTable.getSelectedRow();
										
					// Test if the action and the service are selected
					if (actionIndex < 0) {
						// The action is checked first, so with nothing selected the user is asked
						// for an action before a service.
						JOptionPane.showMessageDialog(null, "Select an action on the table", "Warning", JOptionPane.WARNING_MESSAGE);
					} else if (serviceIndex >= 0) {
						
						// Remove the emphasis of the current state of the target in the accepted graph
						GraphFactory.selectVertex(graph, stateTable.get(presentStateTarget), false);
									
						// Perform the action on the target, store the next state
						presentStateTarget = (State)actionsModel.getValueAt(actionIndex, 1);
						// Set the next state of the target in the accepted graph
						GraphFactory.selectVertex(graph, stateTable.get(presentStateTarget), true);
						// Remove the emphasis on the selected edge
						GraphFactory.selectEdge(graph, selectedEdge, false);
						// Update the label fo the target present state
						setLabelPresentState(presentStateTarget.getName());
						
						// Perform action on the community
						// Get selected action
						Action selectedAction = (Action)actionsModel.getValueAt(actionIndex, 0);
						// Get selected service
						Service selectedService = (Service)availableServicesModel.getValueAt(serviceIndex, 0);
						// Get the index of the selected service
						int index = indexServices.get(selectedService.getName());
						// get the present available state of the selected service
						State presentAvailableState = presentStateAvailableServices.get(index);
						// execute the action, retrieve the next states of the service for the selected action
						Iterator<State> it = selectedService.getNextStates(presentAvailableState, selectedAction);
						// get the first next state for the service
						State nextState = it.next();
						// update the cstate of the available services
						presentStateAvailableServices = presentStateAvailableServices.buildNewState(index, nextState);
						// update the available present states table
						availablePresentStateModel.setValueAt(nextState, index, 1);
						// build an new instance of simulated by
						sm = new SimulatedBy(presentStateTarget, presentStateAvailableServices);
						
						// Update the list of possible actions and services
						// First clear the actions table
						actionsModel = new CustomTableModel(actionColumnName);
						// A fresh model drops the old rows and the old selection, so the row
						// indices read above are not reused.
						targetActionsTable.setModel(actionsModel);
						// now clear the services table
						availableServicesModel = new CustomTableModel(availableServicesColumnName);
						// The services table stays empty until an action is clicked again. That
						// click fills it for the new sm, so Execute cannot reuse a service chosen
						// for the previous state.
						availableServicesTable.setModel(availableServicesModel);
						// Get an iterator over all possible actions for this state
						Iterator<Action> actions = targetService.getActions(presentStateTarget);
						while (actions.hasNext()) {
							// get the action
							Action action = actions.next();
							// Get all next states for this action
							Iterator<State> nextStates = targetService.getNextStates(presentStateTarget, action);
							while (nextStates.hasNext()) {
								// Get the a next state
								State next = nextStates.next();
								// add the next state of the action
								actionsModel.addRow(new Object[] {action, next});
							}
						}
					} else {
						JOptionPane.showMessageDialog(null, "Select a service on the table", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return doActionButton;
	}

	/**
	 * This method initializes graphScrollPane
	 * The scroll pane that contains the graph representing the target
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getGraphScrollPane() {
		if (graphScrollPane == null) {
			// Stays empty until initExecuteOrchestratorPanel puts the graph in its viewport.
			graphScrollPane = new JScrollPane();
		}
		return graphScrollPane;
	}

	/**
	 * This method initializes targetActionsScrollPane
	 * The scroll pane that contains the table with all possible actions of the controller
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTargetActionsScrollPane() {
		if (targetActionsScrollPane == null) {
			targetActionsScrollPane = new JScrollPane();
			targetActionsScrollPane.setViewportView(getTargetActionsTable());
		}
		return targetActionsScrollPane;
	}

	/**
	 * This method initializes targetActionsTable
	 * The table with the possible actions of the target
	 * @return javax.swing.JTable
	 */
	private JTable getTargetActionsTable() {
		if (targetActionsTable == null) {
			targetActionsTable = new JTable();
			targetActionsTable.setToolTipText("Choose an action");

			// define the code what happens if the selected action changes, by mouse or keyboard
			targetActionsTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Get the index of the selected action
					int rowIndex = targetActionsTable.getSelectedRow();
					// nothing selected, nothing to do
					if (rowIndex < 0) {
						// The selection is cleared when the table gets a new model.
						return;
					}
					// retrieve the action
					Action action = (Action)(actionsModel.getValueAt(rowIndex, 0));
					// construct a new orchestrator key
					OrchestratorKey key = new OrchestratorKey(sm, action);
					// get the list of service that can perform this action
					Iterator<Service> services = orchestrator.getServicesForStateAction(key);
					Service service = null;
					
					// Update the list of services
					// First clear the services table
					availableServicesModel = new CustomTableModel(availableServicesColumnName);
					while (services.hasNext()) {
						// Retrieve a service
						service = services.next();
						// add it to the table
						availableServicesModel.addRow(new Object[] {service});
						}
					availableServicesTable.setModel(availableServicesModel);
					
					// Select the selected edge, this makes the emphasis on the selected action
					// clear emphasis of previous edge
					if (selectedEdge != null) {
						GraphFactory.selectEdge(graph, selectedEdge, false);				
					}
					// The edge is found through a freshly built StateAction, so the lookup relies
					// on StateAction keys comparing equal by content. Rows sharing one action but
					// different next states highlight the same edge.
					selectedEdge = actionTable.get(new StateAction(presentStateTarget, action));
					GraphFactory.selectEdge(graph, selectedEdge, true);
				}
			});
		}
		return targetActionsTable;
	}

	/**
	 * Update the label that displays the present state
	 * @param state the name of the present state
	 */
	private void setLabelPresentState(String state) {
		targetPresentStateLabel.setText("Target Present State: " + state);
	}

	/**
	 * Initialize the panel with a new community and target and orchestrtor
	 * All the models of the tables are reset so all the vars can be selected
	 * The graph is also updated
	 * @param target the target service that we want to realize
	 * @param com the community of the composition
	 * @param orch the orchestrator that schedules the community
	 */
	public void initExecuteOrchestratorPanel(Service target, Community com, Orchestrator orch) {
		targetService = target;
		community = com;
		orchestrator = orch;
		// Cleared so init does not try to deselect a vertex of the previous graph in the new one.
		presentStateTarget = null;
		
		// Create a new Graph of the target, you can use this to select actions
		GraphFactory gf = new GraphFactory(targetService);
		graph = gf.getGraph();
		stateTable = gf.getVertexMap();
		actionTable = gf.getEdgeMap();
		// The vertex and edge maps belong to this graph. They are replaced together with it, so
		// old states no longer resolve.
		graphScrollPane.setViewportView(graph);
		
		// initialize the rest of the panel
		init(targetService.getInitialState(), community.getInitialStates());
	}

	/**
	 * Init the other part of the panel: the tables, the present states and the graph selection
	 * @param initialState the initial state of the target service
	 * @param initialServicesState the initial state of the services
	 */
	private void init(State initialState, CState initialServicesState) {
		// New models on every init discard all rows and selections from a previous run.
		actionsModel = new CustomTableModel(actionColumnName);
		targetActionsTable.setModel(actionsModel);
		availablePresentStateModel = new CustomTableModel(availablePresentStateColumnName);
		availablePresentStatesTable.setModel(availablePresentStateModel);
		availableServicesModel = new CustomTableModel(availableServicesColumnName);
		availableServicesTable.setModel(availableServicesModel);
		
		// The present state of the services in the community of services
		presentStateAvailableServices = initialServicesState;
		// remove emphasis on selected vertex
		if (presentStateTarget != null) {
			GraphFactory.selectVertex(graph, stateTable.get(presentStateTarget), false);
		}
		// initialise target
		presentStateTarget = initialState;
		// select next vertex
		GraphFactory.selectVertex(graph, stateTable.get(presentStateTarget), true);
		// update the label of the present state of the target
		setLabelPresentState(presentStateTarget.getName());
		// select no edge
		if (selectedEdge != null) {
			// The edge is only deselected; the field keeps pointing at it.
			GraphFactory.selectEdge(graph, selectedEdge, false);	
		}			
		
		// Built after both start states are assigned, so the first action click queries the
		// orchestrator for the start configuration.
		sm = new SimulatedBy(presentStateTarget, presentStateAvailableServices);

		// get all actions for the state of the target
		Iterator<Action> actions = targetService.getActions(presentStateTarget);
		while (actions.hasNext()) {
			// get an action
			Action action = actions.next();
			// get the next states of this action
			Iterator<State> nextStates = targetService.getNextStates(presentStateTarget, action);
			while (nextStates.hasNext()) {
				// get a next state
				State next = nextStates.next();
				// add this next state
				actionsModel.addRow(new Object[] {action, next});
			}
		}
		
		// Update the list of available services
		// Create an index map for the available services
		indexServices = new HashMap<String, Integer>(community.size());
		for (int i = 0; i < community.size(); i++) {
			Service s = community.getService(i);
			State presentState = presentStateAvailableServices.get(i);
			availablePresentStateModel.addRow(new Object[] {s, presentState});
			indexServices.put(s.getName(), i);
		}
	}

	/**
	 * This method initializes availablePresentStatesScrollPane
	 * All present state for the available services are placed in table, this scroll pane makes 
	 * Scrolling possible if the number of services is large
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getAvailablePresentStatesScrollPane() {
		if (availablePresentStatesScrollPane == null) {
			availablePresentStatesScrollPane = new JScrollPane();
			availablePresentStatesScrollPane.setViewportView(getAvailablePresentStatesTable());
		}
		return availablePresentStatesScrollPane;
	}

	/**
	 * This method initializes availablePresentStatesTable
	 * The table with the present state for all available services
	 * @return javax.swing.JTable
	 */
	private JTable getAvailablePresentStatesTable() {
		if (availablePresentStatesTable == null) {
			availablePresentStatesTable = new JTable();
			availablePresentStatesTable.setToolTipText("Current states for all available services");
		}
		return availablePresentStatesTable;
	}

	/**
	 * This method initializes availableServicesScrollPane
	 * The scroll pane that contains the table with the available services
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getAvailableServicesScrollPane() {
		if (availableServicesScrollPane == null) {
			availableServicesScrollPane = new JScrollPane();
			availableServicesScrollPane.setViewportView(getAvailableServicesTable());
		}
		return availableServicesScrollPane;
	}

	/**
	 * This method initializes availableServicesTable
	 * The table with the available services
	 * @return javax.swing.JTable
	 */
	private JTable getAvailableServicesTable() {
		if (availableServicesTable == null) {
			availableServicesTable = new JTable();
			availableServicesTable.setToolTipText("Choose an available service");
		}
		return availableServicesTable;
	}

	/**
	 * This method initializes setStartStatesButton
	 * This button opens a new window where the user can change the initial states of the target and
	 * available services
	 * @return javax.swing.JButton
	 */
	private JButton getSetStartStatesButton() {
		if (setStartStatesButton == null) {
			setStartStatesButton = new JButton();
			setStartStatesButton.setText("Choose starting states");
			setStartStatesButton.setToolTipText("Choose the starting stetes for target and available services");
			
			// Define what happens when the button is pressed
			setStartStatesButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Open the start states dialog
					StartStatesDialog dialog = new StartStatesDialog(owner, targetService, community);
					// Get the selected start states
					State targetStartState = dialog.getTargetStartState();
					CState availableStartStates = dialog.getAvailableStartStates();
					// Set the start states if all are selected
					if (targetStartState != null && availableStartStates != null) {
						// The restart keeps the current graph, target, community and orchestrator;
						// only the start states change.
						init(targetStartState, availableStartStates);
					}
				}
			});
		}
		return setStartStatesButton;
	}
}

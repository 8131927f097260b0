package presentation.graph;

import abstraction.Action;
import abstraction.Service;
import abstraction.State;
import abstraction.StateAction;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.graph.JGraphSimpleLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;
import com.jgraph.layout.organic.JGraphOrganicLayout;
import com.jgraph.layout.tree.JGraphTreeLayout;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.util.ParallelEdgeRouter;

/**
 * 
 * Class representing the creator for a JGraph model, taking care of
 * creating vertices and edges from a service object model
 * 
 * 
 */
public class GraphFactory {

	private JGraph graph;

	private HashMap<State, DefaultGraphCell> vertexMap;
	private HashMap<StateAction, DefaultEdge> edgeMap;

	/**
	 * Creates a new graph from the given service model
	 * 
	 * @param service
	 *            the service to represent
	 */
	public GraphFactory(Service service) {
		createGraph(service);
	}

	/**
	 * 
	 * @return the JGraph generated from the service supplied in the constructor
	 */
	public JGraph getGraph() {
		return graph;
	}

	/**
	 * 
	 * @return the map of service states to generated vertices, allowing an
	 *         access to a vertex from an associated service state
	 */
	public HashMap<State, DefaultGraphCell> getVertexMap() {
		return vertexMap;
	}

	/**
	 * 
	 * @return map of service actions as pairs state-action to generated edges
	 */
	public HashMap<StateAction, DefaultEdge> getEdgeMap() {
		return edgeMap;
	}

	/**
	 * Creates the graph
	 * 
	 * @param service
	 *            the service to represent
	 */
	@SuppressWarnings("unchecked")
	private void createGraph(Service service) {
		vertexMap = new HashMap<State, DefaultGraphCell>();
		edgeMap = new HashMap<StateAction, DefaultEdge>();

		Vector<DefaultGraphCell> cells = new Vector<DefaultGraphCell>();
		// Vertices are keyed by state name, so two States with the same name share one vertex.
		HashMap<String, DefaultGraphCell> temp = new HashMap<String, DefaultGraphCell>();

		// Get the nodes and their action
		Iterator<State> nodes = service.getStates();

		// add each node
		while (nodes.hasNext()) {

			State node = nodes.next();

			String nodeName = node.getName();

			DefaultGraphCell source;

			// create node
			if (temp.containsKey(nodeName)) {
				source = temp.get(nodeName);
			} else {
				// The final-state flag comes from the first State met with this name.
				source = createVertex(nodeName, service.isFinalState(node));
				temp.put(nodeName, source);
				cells.add(source);
				// Only the first State object seen for a name becomes a vertexMap key.
				vertexMap.put(node, source);
			}

			Iterator<Action> edges = service.getActions(node);

			// for each edge
			while (edges.hasNext()) {

				Action act = edges.next();
				String edge = act.getName();

				// get all targets
				Iterator<State> targetNodes = service.getNextStates(node, act);

				// create all targets
				while (targetNodes.hasNext()) {

					State targetNode = targetNodes.next();

					String targetNodeName = targetNode.getName();

					DefaultGraphCell dest = null;

					// A target may be met before its own turn in the outer loop; the name lookup
					// keeps it from getting a second vertex.
					if (temp.containsKey(targetNodeName))
						dest = temp.get(targetNodeName);
					else {
						dest = createVertex(targetNodeName,
								service.isFinalState(targetNode));
						temp.put(targetNodeName, dest);
						cells.add(dest);
						vertexMap.put(targetNode, dest);
					}

					// One edge per target state, so an action with several next states draws
					// several edges.
					DefaultEdge edgeCell = createEdge(edge, source, dest);
					cells.add(edgeCell);

					// A new StateAction is built for every target of the same node and action; if
					// these keys compare equal, each put replaces the previous edge.
					edgeMap.put(new StateAction(node, act), edgeCell);
				}
			}
		}

		GraphModel model = new DefaultGraphModel();
		GraphLayoutCache view = new GraphLayoutCache(model,
				new StateCellViewFactory());
		graph = new JGraph(model, view);

		// The graph is view-only: cells cannot be edited, connected or disconnected.
		graph.setEditable(false);
		graph.setConnectable(false);
		graph.setDisconnectable(false);
		graph.setAntiAliased(true);

		// Cells must be in the layout cache before the layout runs, since the facade reads them
		// from the graph.
		graph.getGraphLayoutCache().insert(cells.toArray());

		// The first layout, Hierarchical, is the initial layout.
		changeRepresentation(graph, layouts[0]);
	}

	/**
	 * Helper method to create an edge
	 * 
	 * This method takes care of set of important properties: (<BR>
	 * - Classic filled arrow at the end<BR>
	 * - Label with an initial position not over a node
	 * 
	 * @param edge
	 *            the representation of the action to create
	 * @param source
	 *            the source vertex of the action
	 * @param target
	 *            the target vertex of the action
	 * @return the new edge created
	 */
	public static DefaultEdge createEdge(String edge, DefaultGraphCell source,
			DefaultGraphCell target) {

		DefaultEdge cell = new DefaultEdge(edge);
		// Relies on the vertex's port being child 0, as createVertex adds exactly one port.
		cell.setSource(source.getChildAt(0));
		cell.setTarget(target.getChildAt(0));

		GraphConstants.setLineEnd(cell.getAttributes(),
				GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(cell.getAttributes(), true);

		// initial label position, kept away from the nodes
		Point2D position = new Point2D.Double(400, -10);

		// In JGraph, x is measured along the edge in thousandths, so 400 is 40% of the way; y is a
		// 10-pixel offset off the line.
		GraphConstants.setLabelPosition(cell.getAttributes(), position);

		return cell;
	}

	/**
	 * Helper method to create a vertex
	 * 
	 * @param node
	 *            the string to represent the node
	 * @param isFinalState
	 *            true if the node is final state
	 * @return the new vertex created, with a single port
	 */
	public static DefaultGraphCell createVertex(String node,
			boolean isFinalState) {

		DefaultGraphCell cell;

		if (isFinalState)
			cell = new FinalStateVertex(node);
		else
			cell = new DefaultGraphCell(node);

		// Set bounds
		GraphConstants.setBounds(cell.getAttributes(), new Rectangle2D.Double(
				10, 10, 100, 60));

		// Set fill color
		GraphConstants.setGradientColor(cell.getAttributes(), Color.BLACK);
		// The gradient color only shows when the cell is opaque.
		GraphConstants.setOpaque(cell.getAttributes(), true);

		// This single port is what createEdge reaches through getChildAt(0).
		cell.add(new DefaultPort());

		return cell;
	}

	/**
	 * Helper method to select a vertex
	 * @param graph
	 *            the graph to change
	 * @param cell
	 *            the vertex to change
	 * @param status
	 *            true for selecting, false for unselect
	 */
	public static void selectVertex(JGraph graph, DefaultGraphCell cell,
			boolean status) {

		Color color;

		if (status)
			color = Color.BLUE;
		else
			color = Color.BLACK;

		Hashtable<Object, Object> attrMap = new Hashtable<Object, Object>();
		// Only the gradient color is in the nested map, so other vertex attributes are kept; black
		// matches the color set in createVertex.
		GraphConstants.setGradientColor(attrMap, color);

		Hashtable<Object, Object> nested = new Hashtable<Object, Object>();
		nested.put(cell, attrMap);
		graph.getGraphLayoutCache().edit(nested);

	}

	/**
	 * Helper method to select an edge
	 * 
	 * @param graph
	 *            the graph to change
	 * @param edge
	 *            the edge to change
	 * @param status
	 *            true for selecting, false for unselect
	 */
	public static void selectEdge(JGraph graph, DefaultEdge edge, boolean status) {
		Color color;

		if (status)
			color = Color.RED;
		else
			color = Color.BLACK;

		Hashtable<Object, Object> attrMap = new Hashtable<Object, Object>();
		// Only the line color is changed; black is the unselected color.
		GraphConstants.setLineColor(attrMap, color);

		Hashtable<Object, Object> nested = new Hashtable<Object, Object>();
		nested.put(edge, attrMap);
		graph.getGraphLayoutCache().edit(nested);

	}

	/**
	 * Helper method to change the graph given a layout
	 * 
	 * @param graph
	 *            the graph to change
	 * @param layout
	 *            the layout to use
	 */
	public static void changeRepresentation(JGraph graph, String layout) {
		// spacing for parallel edges
		ParallelEdgeRouter.setEdgeSeparation(20);
		// These are static settings, so they apply to every graph using the shared router.
		ParallelEdgeRouter.setEdgeDeparture(50);

		JGraphFacade fac = new JGraphFacade(graph);
		// Control points are reset with the parallel-edge router so that edges between the same
		// pair of vertices are spread apart.
		fac.resetControlPoints(true, ParallelEdgeRouter.getSharedInstance());

		JGraphLayout algorithm;

		// Names are compared against the layouts array; any unmatched string falls through to the
		// organic layout.
		if (layout.equals(layouts[0])) {
			algorithm = new JGraphHierarchicalLayout();
		} else if (layout.equals(layouts[1])) {
			algorithm = new JGraphSimpleLayout(JGraphSimpleLayout.TYPE_CIRCLE);
		} else if (layout.equals(layouts[2])) {
			algorithm = new JGraphTreeLayout();
		} else {
			algorithm = new JGraphOrganicLayout();
		}

		algorithm.run(fac);

		// The layout only computes positions on the facade; they reach the graph once this nested
		// map is applied.
		graph.getGraphLayoutCache().edit(fac.createNestedMap(true, true));
	}

	/**
	 * Available layouts
	 */
	public final static String[] layouts = { "Hierarchical", "Circle", "Tree",
			"Organic" };

}

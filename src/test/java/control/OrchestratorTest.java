/*
 * JUnit tests of the orchestrator built for a target service and a community of available
 * services: whether a composition exists, which target-and-community state pairs are in the
 * simulation set, which services may perform an action from a pair, and the generator service
 * built from that set. The target cycles p0-a-p1-b-p2-c-p0; S1 does a then c and S2 loops on b, so
 * the two together realise it. Keys and states are rebuilt from fresh State and Action objects,
 * which works because they compare by name.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abstraction.Action;
import abstraction.AvailableServices;
import abstraction.Service;
import abstraction.State;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class OrchestratorTest {

	static final String TARGET = "t?transaction:p0-a-p1;p1-b-p2;p2-c-p0;initial:p0;final:p0.";
	static final String S1 = "s1?transaction:q0-a-q1;q1-c-q0;initial:q0;final:q0.";
	static final String S2 = "s2?transaction:r0-b-r0;initial:r0;final:r0.";

	/**
	 * Services are added in argument order, so position i of a CState refers to the i-th argument;
	 * the result of addService is not checked.
	 */
	static Community community(String... services) {
		AvailableServices available = new AvailableServices();
		for (String service : services) {
			available.addService(new Service(service));
		}
		return new Community(available);
	}

	static Set<String> names(Iterator<?> it) {
		Set<String> names = new HashSet<String>();
		while (it.hasNext()) {
			names.add(it.next().toString());
		}
		return names;
	}

	/**
	 * Builds the key for a two-service community; OrchestratorKey equality on the pair and the
	 * action name lets these new objects find the stored entry.
	 */
	static Set<String> allowed(Orchestrator o, String target, String s1, String s2, String action) {
		SimulatedBy pair = new SimulatedBy(new State(target), new CState(new State[] {new State(s1), new State(s2)}));
		return names(o.getServicesForStateAction(new OrchestratorKey(pair, new Action(action))));
	}

	@Test
	public void aCompositionThatExists() {
		Orchestrator o = new Orchestrator(community(S1, S2), new Service(TARGET));
		assertTrue(o.generateOrchestrator());
		assertTrue(o.checkComposition());
		Set<String> pairs = names(o.getSimulationSet());
		// A simulation pair is printed as the target state followed by the community states, as in
		// p0q0r0.
		assertTrue(pairs.contains("p0q0r0"));
		// After a by s1 and b by s2, s1 sits in q1, ready to perform c.
		assertTrue(pairs.contains("p2q1r0"));
		// from q1 s1 cannot do a, and no other service can
		assertFalse(pairs.contains("p0q1r0"));
	}

	@Test
	public void aCompositionThatDoesNotExist() {
		// nobody performs b
		Orchestrator o = new Orchestrator(community(S1), new Service(TARGET));
		assertFalse(o.generateOrchestrator());
		assertFalse(o.checkComposition());
		// When no composition exists, no generator service is built.
		assertNull(o.createOrchestratorGenerator());
		// s3 performs b but then stays in a non-final state
		o = new Orchestrator(community(S1, "s3?transaction:u0-b-u1;u1-b-u1;initial:u0;final:u0."), new Service(TARGET));
		assertFalse(o.checkComposition());
	}

	@Test
	public void aFinalCommunityStateIsKnownBeforeTheFinalStatesAreListed() {
		Community c = community(S1, S2);
		// Every component state is final here, so the community state is final; q1 is not final in
		// S1, so the second one is not.
		assertTrue(c.isFinalCommunityState(new CState(new State[] {new State("q0"), new State("r0")})));
		assertFalse(c.isFinalCommunityState(new CState(new State[] {new State("q1"), new State("r0")})));
	}

	@Test
	public void servicesAllowedForAStateAndAction() {
		Orchestrator o = new Orchestrator(community(S1, S2, "s3?transaction:u0-a-u0;u0-c-u0;initial:u0;final:u0."),
				new Service(TARGET));
		o.generateOrchestrator();
		SimulatedBy start = new SimulatedBy(new State("p0"),
				new CState(new State[] {new State("q0"), new State("r0"), new State("u0")}));
		// From u0, s3 can also perform a, so both s1 and s3 are allowed, while s2 in r0 can only
		// do b.
		assertEquals(set("s1", "s3"), names(o.getServicesForStateAction(new OrchestratorKey(start, new Action("a")))));

		o = new Orchestrator(community(S1, S2), new Service(TARGET));
		o.generateOrchestrator();
		// With s1 in q1, only s2 can perform b.
		assertEquals(set("s2"), allowed(o, "p1", "q1", "r0", "b"));
		assertEquals(set("s1"), allowed(o, "p2", "q1", "r0", "c"));
		// a pair outside the simulation: no service, no failure
		assertEquals(set(), allowed(o, "p0", "q1", "r0", "a"));
	}

	@Test
	public void theOrchestratorGeneratorService() {
		Orchestrator o = new Orchestrator(community(S1, S2), new Service(TARGET));
		o.generateOrchestrator();
		Service generator = o.createOrchestratorGenerator();
		// Only the three pairs reached from p0q0r0 become states, and each transition is named by
		// the action and the service performing it.
		assertEquals(set("p0q0r0", "p1q1r0", "p2q1r0"), names(generator.getStates()));
		assertEquals(new State("p0q0r0"), generator.getInitialState());
		assertEquals(set("p0q0r0"), names(generator.getFinalStates()));
		assertEquals(set("p1q1r0"), names(generator.getNextStates(new State("p0q0r0"), new Action("a,s1"))));
		assertEquals(set("p2q1r0"), names(generator.getNextStates(new State("p1q1r0"), new Action("b,s2"))));
		assertEquals(set("p0q0r0"), names(generator.getNextStates(new State("p2q1r0"), new Action("c,s1"))));
	}

	static Set<String> set(String... names) {
		Set<String> set = new HashSet<String>();
		for (String name : names) {
			set.add(name);
		}
		return set;
	}

}

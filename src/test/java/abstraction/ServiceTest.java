/*
 * JUnit tests of how a service is read from its text form (the name before '?', transitions
 * present-action-next separated by ';', then initial: and final: with the final states ending in
 * '.'), of which services the community accepts, and of the Cartesian product of one, two and
 * three services. Results come back as iterators, and the two helpers turn them into string sets,
 * so each assertion compares names only. The expected values show that a product state joins the
 * component state names and that a product action carries its service name after a comma.
 */
package abstraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class ServiceTest {

	/**
	 * Collects the toString of each element, so any iterator of states or actions can be compared
	 * with set(...); order is lost and duplicates collapse.
	 */
	static Set<String> names(Iterator<?> it) {
		Set<String> names = new HashSet<String>();
		while (it.hasNext()) {
			names.add(it.next().toString());
		}
		return names;
	}

	static Set<String> set(String... names) {
		Set<String> set = new HashSet<String>();
		for (String name : names) {
			set.add(name);
		}
		return set;
	}

	@Test
	public void readsAServiceFromItsText() {
		// p2 has two outgoing actions, c back to p0 and d looping on itself; no state repeats an
		// action, so the service counts as deterministic.
		Service s = new Service("t?transaction:p0-a-p1;p1-b-p2;p2-c-p0;p2-d-p2;initial:p0;final:p0;p2.");
		assertEquals("t", s.getName());
		assertEquals(set("p0", "p1", "p2"), names(s.getStates()));
		assertEquals(new State("p0"), s.getInitialState());
		assertEquals(set("p0", "p2"), names(s.getFinalStates()));
		assertFalse(s.isFinalState(new State("p1")));
		assertEquals(set("c", "d"), names(s.getActions(new State("p2"))));
		assertEquals(set("p2"), names(s.getNextStates(new State("p2"), new Action("d"))));
		assertTrue(s.containsPresentAction(new State("p1"), new Action("b")));
		assertFalse(s.containsPresentAction(new State("p1"), new Action("a")));
		assertTrue(s.isDeterministic());
	}

	@Test
	public void theInitialStateIsMatchedByItsWholeName() {
		// q1, a prefix of q10, comes later in the transitions
		Service s = new Service("t?transaction:q10-a-q1;q1-b-q2;q2-c-q10;q1-d-q1;initial:q10;final:q10.");
		assertEquals(new State("q10"), s.getInitialState());
	}

	@Test
	public void aRepeatedStateActionPairIsNotDeterministic() {
		// p0 has action a twice, to p1 and to p0, so getNextStates gives both and isDeterministic
		// is false.
		Service s = new Service("n?transaction:p0-a-p1;p0-a-p0;initial:p0;final:p1.");
		assertFalse(s.isDeterministic());
		assertEquals(set("p0", "p1"), names(s.getNextStates(new State("p0"), new Action("a"))));
	}

	@Test
	public void aNameOnlyServiceIsRefusedByTheCommunity() {
		AvailableServices community = new AvailableServices();
		// Nothing after '?', the same text readService builds for an empty file, so there is no
		// initial state.
		Service empty = new Service("e?");
		assertNull(empty.getInitialState());
		assertFalse(community.addService(empty));
		// "final:." lists no final state, so this service is refused as well; only the third one
		// is added, giving size 1.
		assertFalse(community.addService(new Service("nf?transaction:q0-a-q1;initial:q0;final:.")));
		assertTrue(community.addService(new Service("s?transaction:q0-a-q0;initial:q0;final:q0.")));
		assertEquals(1, community.sizeCommunity());
	}

	@Test
	public void productOfTwoServices() {
		AvailableServices community = new AvailableServices();
		community.addService(new Service("s1?transaction:q0-a-q1;q1-c-q0;initial:q0;final:q0."));
		community.addService(new Service("s2?transaction:r0-b-r1;initial:r0;final:r1."));
		Service product = CartesianProduct.executeProduct(community);
		assertEquals("community", product.getName());
		// Two states times two states gives four product states, each named by its s1 state
		// followed by its s2 state.
		assertEquals(set("q0r0", "q1r0", "q0r1", "q1r1"), names(product.getStates()));
		assertEquals(new State("q0r0"), product.getInitialState());
		// Only q0r1 is final, because q0 is the sole final state of s1 and r1 the sole final state
		// of s2.
		assertEquals(set("q0r1"), names(product.getFinalStates()));
		// Action a of s1 moves only the first component: q0r0 goes to q1r0 while s2 stays in r0.
		assertEquals(set("q1r0"), names(product.getNextStates(new State("q0r0"), new Action("a,s1"))));
		assertEquals(set("q0r1"), names(product.getNextStates(new State("q0r0"), new Action("b,s2"))));
		assertEquals(set("q1r1"), names(product.getNextStates(new State("q0r1"), new Action("a,s1"))));
		// the fold works on a clone: the caller's community is kept
		assertEquals(2, community.sizeCommunity());
	}

	@Test
	public void productOfThreeServicesTagsEachActionOnce() {
		AvailableServices community = new AvailableServices();
		community.addService(new Service("s1?transaction:q0-a-q1;initial:q0;final:q1."));
		community.addService(new Service("s2?transaction:r0-b-r1;initial:r0;final:r1."));
		community.addService(new Service("s3?transaction:u0-c-u1;initial:u0;final:u0;u1."));
		Service product = CartesianProduct.executeProduct(community);
		// Two states in each of three services give 2*2*2 = 8 product states.
		assertEquals(8, names(product.getStates()).size());
		assertEquals(new State("q0r0u0"), product.getInitialState());
		// Both u0 and u1 are final in s3, so q1r1 pairs with either of them.
		assertEquals(set("q1r1u0", "q1r1u1"), names(product.getFinalStates()));
		// Each action is tagged once, with the service that performs it.
		assertEquals(set("a,s1", "b,s2", "c,s3"), names(product.getActions(new State("q0r0u0"))));
		assertEquals(set("q0r1u1"), names(product.getNextStates(new State("q0r1u0"), new Action("c,s3"))));
	}

	@Test
	public void productOfOneServiceLeavesItsName() {
		AvailableServices community = new AvailableServices();
		Service s1 = new Service("s1?transaction:q0-a-q1;initial:q0;final:q1.");
		community.addService(s1);
		// With one service the product is that very service, returned without the "community"
		// name.
		assertSame(s1, CartesianProduct.executeProduct(community));
		assertEquals("s1", s1.getName());
		community.addService(new Service("s2?transaction:r0-b-r0;initial:r0;final:r0."));
		Service product = CartesianProduct.executeProduct(community);
		assertEquals(set("a,s1", "b,s2"), names(product.getActions(new State("q0r0"))));
		// An empty community gives null, which the frame reports as needing a service first.
		assertNull(CartesianProduct.executeProduct(new AvailableServices()));
	}

}

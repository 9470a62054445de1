package com.elrevan.spiral_abyss.boss_enviroment;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Terrain ownership over one original value per position.
 *
 * <p>The read function must capture originals only while no overlay owns the position, and a
 * captured value must never itself contain another owner.
 *
 * <p>A position has one visible owner, selected by priority. Higher priority wins; equal priority
 * goes to the owner that joined the position last. Removal recomputes visibility from the
 * remaining owners and restores the original when none remain.
 *
 * @param <V> block state or other world value stored by the caller.
 */
public final class TerrainLayers<K, V> {
	/**
	 * Holds the value captured before the first owner joined, plus every owner's layer for one
	 * position.
	 */
	private final class Cell {
		final V original;
		final Map<UUID, Layer<V>> owners = new LinkedHashMap<>();

		Cell(V original) {
			this.original = original;
		}

		/**
		 * Ties go to the later owner because of >= over LinkedHashMap order. Re-putting an
		 * existing owner keeps its old place in that order. Starting at MIN_VALUE lets even a
		 * MIN_VALUE layer hide the original. With no owners, the original is returned.
		 */
		V visible() {
			V value = original;
			int priority = Integer.MIN_VALUE;
			for (Layer<V> layer : owners.values())
				if (layer.priority() >= priority) {
					priority = layer.priority();
					value = layer.value();
				}
			return value;
		}
	}
	private record Layer<V>(V value, int priority) {}

	private final Function<K, V> read;
	private final BiConsumer<K, V> write;
	private final Map<K, Cell> cells = new LinkedHashMap<>();

	public TerrainLayers(Function<K, V> read, BiConsumer<K, V> write) {
		this.read = read;
		this.write = write;
	}

	public boolean contains(K position) { return cells.containsKey(position); }
	public int size() { return cells.size(); }

	public void put(UUID owner, K position, V value, int priority) {
		// The original is read only when the position gains its first owner.
		Cell cell = cells.computeIfAbsent(position, p -> new Cell(read.apply(p)));
		cell.owners.put(owner, new Layer<>(value, priority));
		write.accept(position, cell.visible());
	}

	public void putAll(UUID owner, Map<K, V> values, int priority) {
		values.forEach((position, value) -> {
			Cell cell = cells.computeIfAbsent(position, p -> new Cell(read.apply(p)));
			cell.owners.put(owner, new Layer<>(value, priority));
		});
		// Writes only after every layer is placed, so each position is written once with its final
		// winner.
		values.keySet().forEach(position -> write.accept(position, cells.get(position).visible()));
	}

	public void remove(UUID owner) {
		Iterator<Map.Entry<K, Cell>> iterator = cells.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<K, Cell> entry = iterator.next();
			Cell cell = entry.getValue();
			if (cell.owners.remove(owner) == null) continue;
			// Computed before the cell is dropped. With no owners left, this is the original.
			V visible = cell.visible();
			if (cell.owners.isEmpty()) iterator.remove();
			write.accept(entry.getKey(), visible);
		}
	}

	public void remove(UUID owner, K position) {
		Cell cell = cells.get(position);
		// An unknown position or owner writes nothing.
		if (cell == null || cell.owners.remove(owner) == null) return;
		V visible = cell.visible();
		if (cell.owners.isEmpty()) cells.remove(position);
		write.accept(position, visible);
	}

	public void clear() {
		// Restores every original whatever its owners, and the map is already empty when the first
		// write runs.
		Map<K, V> originals = new LinkedHashMap<>();
		cells.forEach((position, cell) -> originals.put(position, cell.original));
		cells.clear();
		originals.forEach(write);
	}
}

const test = require('node:test');
const assert = require('node:assert');
const { pivot } = require('../../main/assets/pivot.js');

const staff = [
  { Unit: 'Biro Umum', JK: 'L', Gol: 'III' },
  { Unit: 'Biro Umum', JK: 'P', Gol: 'III' },
  { Unit: 'Biro Umum', JK: 'L', Gol: 'IV' },
  { Unit: 'Keuangan', JK: 'P', Gol: 'III' },
  { Unit: 'Keuangan', JK: 'P', Gol: 'II' },
  { Unit: 'Arsip', JK: 'L' },
];

test('one row field and one column field', () => {
  const p = pivot(staff, ['Unit'], ['JK']);
  assert.deepStrictEqual(p.rowKeys, [['Arsip'], ['Biro Umum'], ['Keuangan']]);
  assert.deepStrictEqual(p.colKeys, [['L'], ['P']]);
  assert.deepStrictEqual(p.cells['Biro Umum'], { L: 2, P: 1 });
  assert.strictEqual(p.cells['Keuangan'].L, undefined);
  assert.deepStrictEqual(p.rowTotals, { 'Biro Umum': 3, Keuangan: 2, Arsip: 1 });
  assert.deepStrictEqual(p.colTotals, { L: 3, P: 3 });
  assert.strictEqual(p.total, 6);
});

test('two row fields give combined keys', () => {
  const p = pivot(staff, ['Unit', 'JK'], ['Gol']);
  assert.deepStrictEqual(p.rowKeys[1], ['Biro Umum', 'L']);
  assert.strictEqual(p.rowKeys.length, 4);
  assert.deepStrictEqual(p.cells['Biro Umum / L'], { III: 1, IV: 1 });
  assert.strictEqual(p.rowTotals['Keuangan / P'], 2);
});

test('no column fields gives a single count column', () => {
  const p = pivot(staff, ['JK'], []);
  assert.deepStrictEqual(p.colKeys, [[]]);
  assert.deepStrictEqual(p.cells, { L: { '': 3 }, P: { '': 3 } });
  assert.strictEqual(p.colTotals[''], 6);
});

test('no row fields gives a single line', () => {
  const p = pivot(staff, [], ['JK']);
  assert.deepStrictEqual(p.rowKeys, [[]]);
  assert.deepStrictEqual(p.cells[''], { L: 3, P: 3 });
});

test('a missing field counts under the empty value', () => {
  const p = pivot(staff, ['Gol'], []);
  assert.deepStrictEqual(p.rowKeys, [[''], ['II'], ['III'], ['IV']]);
  assert.strictEqual(p.rowTotals[''], 1);
  assert.strictEqual(pivot([], ['Unit'], ['JK']).total, 0);
});

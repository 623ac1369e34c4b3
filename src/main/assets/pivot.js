// Pivot table of staff counts: pivot() counts, draw() renders.
const SEP = ' / ';

// Values of the given fields for one record (missing field -> '').
function valuesOf(rec, fields) {
  return fields.map(f => (rec[f] == null ? '' : String(rec[f])));
}

// Compare two value arrays field by field.
function compareKeys(a, b) {
  for (let i = 0; i < a.length; i++) {
    const c = a[i].localeCompare(b[i]);
    if (c !== 0) return c;
  }
  return 0;
}

// Count records per (row values, column values) combination.
// Keys are arrays of values; lookups use the values joined with ' / '.
function pivot(records, rows, columns) {
  const rowMap = {}, colMap = {}, cells = {}, rowTotals = {}, colTotals = {};
  for (const rec of records) {
    const rv = valuesOf(rec, rows), cv = valuesOf(rec, columns);
    const r = rv.join(SEP), c = cv.join(SEP);
    rowMap[r] = rv;
    colMap[c] = cv;
    cells[r] = cells[r] || {};
    cells[r][c] = (cells[r][c] || 0) + 1;
    rowTotals[r] = (rowTotals[r] || 0) + 1;
    colTotals[c] = (colTotals[c] || 0) + 1;
  }
  const rowKeys = Object.values(rowMap).sort(compareKeys);
  const colKeys = Object.values(colMap).sort(compareKeys);
  return { rowKeys, colKeys, cells, rowTotals, colTotals, total: records.length };
}

// Build the HTML table for a pivot result.
function draw(p, rows, columns) {
  const esc = s => String(s).replace(/[&<>"]/g, ch => `&#${ch.charCodeAt(0)};`);
  const show = v => (v === '' ? '(kosong)' : v);
  const td = (n, cls) => `<td class="num${cls ? ' ' + cls : ''}">${n || 0}</td>`;
  const heads = rows.length ? rows : ['Data'];
  const colLabel = columns.length ? columns.join(SEP) : 'Jumlah';
  let h = '<table><thead><tr>' + heads.map(f => `<th>${esc(f)}</th>`).join('');
  h += p.colKeys.map(k => `<th>${esc(columns.length ? colLabel + ': ' + k.map(show).join(SEP) : colLabel)}</th>`).join('');
  h += '<th class="total">Total</th></tr></thead><tbody>';
  for (const rk of p.rowKeys) {
    const r = rk.join(SEP);
    h += '<tr>' + (rows.length ? rk.map(v => `<th>${esc(show(v))}</th>`).join('') : '<th>Semua</th>');
    h += p.colKeys.map(ck => td((p.cells[r] || {})[ck.join(SEP)])).join('');
    h += td(p.rowTotals[r], 'total') + '</tr>';
  }
  h += `<tr class="total"><th colspan="${heads.length}">Total</th>`;
  h += p.colKeys.map(ck => td(p.colTotals[ck.join(SEP)])).join('');
  return h + td(p.total, 'total') + '</tr></tbody></table>';
}

// Browser part: read parameters, fetch the data, draw.
async function main() {
  const status = document.getElementById('status');
  const params = new URLSearchParams(location.search);
  const list = name => (params.get(name) || '').split(',').map(s => s.trim()).filter(Boolean);
  const rows = list('rows'), columns = list('columns'), url = params.get('url');
  try {
    if (!url) throw new Error('Parameter url tidak ada');
    const res = await fetch(url);
    if (!res.ok) throw new Error(`HTTP ${res.status}`);
    const records = (await res.json()).data || [];
    document.getElementById('table').innerHTML = draw(pivot(records, rows, columns), rows, columns);
    status.textContent = `${records.length} data`;
  } catch (e) {
    status.textContent = 'Gagal memuat data: ' + e.message;
    status.className = 'error';
  }
}

if (typeof document !== 'undefined') main();
if (typeof module !== 'undefined') module.exports = { pivot };

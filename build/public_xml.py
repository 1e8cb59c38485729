#!/usr/bin/env python3
"""Writes values/public.xml (and values/ids_r.xml) into the app's res copy, so that aapt gives each
resource the id that the tree's R.java files name. Only resources that some res dir defines are pinned;
the ids of R.java are all declared, since aapt pins no id that only a layout's @+id defines."""
import os, re, sys
import xml.etree.ElementTree as ET

app_res, other_res = sys.argv[1], sys.argv[2:]
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'integer': 'integer', 'bool': 'bool', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable'}

r_ids = {}  # (type, name) -> id
for root, _, files in os.walk('src/main/java'):
    for f in files:
        if f != 'R.java':
            continue
        kind = None
        for line in open(os.path.join(root, f), encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'int (\w+) ?= ?(0x[0-9a-fA-F]+|\d+);', line)
            if m and kind and kind != 'styleable':
                r_ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = {}       # (type, R name) -> resource name as written
app_values_ids = set()
for res in [app_res] + other_res:
    if not os.path.isdir(res):
        continue
    for d in os.listdir(res):
        kind = d.split('-')[0]
        path = os.path.join(res, d)
        for f in os.listdir(path):
            if kind != 'values':
                name = f.split('.')[0]
                defined[(kind, name)] = name
                continue
            try:
                tree = ET.parse(os.path.join(path, f))
            except ET.ParseError:
                continue
            for e in tree.getroot().iter():
                name = e.get('name')
                if not name:
                    continue
                t = e.get('type') if e.tag == 'item' else VALUE_TYPES.get(e.tag)
                if e.tag == 'attr' and not name.startswith('android:'):
                    t = 'attr'
                if t:
                    defined[(t, name.replace('.', '_'))] = name
                    if t == 'id' and res == app_res:
                        app_values_ids.add(name)

with open(os.path.join(app_res, 'values', 'ids_r.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name) in sorted(r_ids):
        if kind == 'id' and name not in app_values_ids:
            out.write(f'    <item type="id" name="{name}"/>\n')
            defined[('id', name)] = name
    out.write('</resources>\n')

# aapt 1 wants type 0x01 to be attr or empty, and fills empty type slots with unpinned types: so every type
# that some res dir defines is pinned, and R.java's anim type (0x01) goes to a free slot that relocate_type.py
# moves back to 0x01 after packaging.
type_ids = {}
for (kind, name), rid in r_ids.items():
    type_ids[kind] = (rid >> 16) & 0xff
used = set(type_ids.values()) | {1}
free = (t for t in range(2, 256) if t not in used)
moved = None
if type_ids.get('anim') == 1:
    moved = type_ids['anim'] = max(used) + 1 + len({k for k, _ in defined} - set(type_ids))
pins = []
for (kind, name), rid in r_ids.items():
    if (kind, name) in defined:
        pins.append((kind, defined[(kind, name)], (0x7f << 24) | (type_ids[kind] << 16) | (rid & 0xffff)))
pinned_types = {k for k, _, _ in pins}
for kind in sorted({k for k, _ in defined} - pinned_types):
    if kind not in type_ids:
        type_ids[kind] = next(free)
    used_entries = [rid & 0xffff for (k, _), rid in r_ids.items() if k == kind]
    name = sorted(n for k, n in defined if k == kind)[0]
    pins.append((kind, defined[(kind, name)], (0x7f << 24) | (type_ids[kind] << 16) | (max(used_entries, default=-1) + 1)))

with open(os.path.join(app_res, 'values', 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name, rid in sorted(pins, key=lambda p: p[2]):
        out.write(f'    <public type="{kind}" name="{name}" id="0x{rid:08x}"/>\n')
    out.write('</resources>\n')
print(moved or 0)

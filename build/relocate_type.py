#!/usr/bin/env python3
"""relocate_type.py APK FROM TO RDIR: moves resource type FROM to the empty type slot TO in the APK's
resources.arsc (and in every reference to it in the table and the compiled XML files), and in the R sources
under RDIR. aapt 1 can't put a type other than attr at 0x01 itself (see public_xml.py)."""
import os, re, struct, sys, zipfile

apk, src, dst, rdir = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
old_hi, new_hi = 0x7f00 | src, 0x7f00 | dst

def fix_refs(data):
    b = bytearray(data)
    for p in range(0, len(b) - 7, 4):
        size, res0, dtype, value = struct.unpack_from('<HBBI', b, p)
        if size == 8 and res0 == 0 and dtype in (1, 2, 7, 8) and value >> 16 == old_hi:
            struct.pack_into('<I', b, p + 4, (new_hi << 16) | (value & 0xffff))
    return bytes(b)

def set_string(b, pool, index, text):
    count, flags, start = struct.unpack_from('<I4xII', b, pool + 8)
    off = pool + start + struct.unpack_from('<I', b, pool + 28 + 4 * index)[0]
    if flags & 0x100:  # UTF-8: char count, byte count, bytes, NUL
        b[off:off + len(text) + 3] = bytes([len(text), len(text)]) + text.encode() + b'\0'
    else:              # UTF-16: char count, chars, NUL
        b[off:off + 2 * len(text) + 4] = struct.pack('<H', len(text)) + text.encode('utf-16-le') + b'\0\0'

def fix_table(data):
    b = bytearray(fix_refs(data))
    pos = struct.unpack_from('<H', b, 2)[0]
    while pos < len(b):
        ctype, hsize, csize = struct.unpack_from('<HHI', b, pos)
        if ctype == 0x0200:
            type_strings = pos + struct.unpack_from('<I', b, pos + 268)[0]
            set_string(b, type_strings, dst - 1, 'anim')
            set_string(b, type_strings, src - 1, '_ani')
            sub = pos + hsize
            while sub < pos + csize:
                stype, _, ssize = struct.unpack_from('<HHI', b, sub)
                if stype in (0x0201, 0x0202) and b[sub + 8] == src:
                    b[sub + 8] = dst
                sub += ssize
        pos += csize
    return bytes(b)

with zipfile.ZipFile(apk) as z:
    entries = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(apk, 'w') as z:
    for info, data in entries:
        if info.filename == 'resources.arsc':
            data = fix_table(data)
        elif info.filename.endswith('.xml'):
            data = fix_refs(data)
        z.writestr(info, data)

for root, _, files in os.walk(rdir):
    for f in files:
        path = os.path.join(root, f)
        text = open(path).read()
        open(path, 'w').write(text.replace('0x%04x' % old_hi, '0x%04x' % new_hi))

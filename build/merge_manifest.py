#!/usr/bin/env python3
"""merge_manifest.py APP_MANIFEST OUT AAR_MANIFEST...: the app's manifest with the components and permissions
that the AARs declare (as Android's manifest merger does): each element of an AAR's <application> joins the
app's, one element per name, meta-data of elements of the same name united; ${applicationId} is the package."""
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
app_path, out_path, aars = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app_path).getroot()
package = root.get('package')
application = root.find('application')

def key(e):
    return (e.tag, e.get(A + 'name'))

def clean(e):
    for el in e.iter():
        for k in list(el.attrib):
            if k.startswith('{http://schemas.android.com/tools}'):
                del el.attrib[k]
            else:
                el.set(k, el.get(k).replace('${applicationId}', package))
    return e

have = {key(e): e for e in application}
perms = {e.get(A + 'name') for e in root.findall('uses-permission')}
for path in aars:
    aar = ET.parse(path).getroot()
    for e in aar.findall('uses-permission'):
        if e.get(A + 'name') not in perms:
            perms.add(e.get(A + 'name'))
            root.insert(0, clean(e))
    lib_app = aar.find('application')
    for e in (lib_app if lib_app is not None else []):
        e = clean(e)
        if key(e) in have:
            names = {key(m) for m in have[key(e)]}
            have[key(e)].extend(m for m in e if key(m) not in names)
        else:
            have[key(e)] = e
            application.append(e)
ET.ElementTree(root).write(out_path, encoding='utf-8', xml_declaration=True)

#!/usr/bin/env python3
"""Finds which first-commit sources compile and rewrites the compiler <excludes> list in pom.xml.

Usage: python3 build/sync-excludes.py [BUILD_DIR] [--dry]
It packages the resources into BUILD_DIR (default target/) with `mvn generate-sources`, then runs
javac over every source file, drops each file that javac reports, and repeats until the rest
compiles.  The files dropped are the list.  --dry prints the list without writing pom.xml.
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
args = [a for a in sys.argv[1:] if not a.startswith('--')]
build = os.path.abspath(args[0] if args else 'target')
subprocess.run(['mvn', '-q', '-o', f'-Dbuild.dir={build}', 'generate-sources'], check=True)
cpfile = os.path.join(build, 'cp.txt')
subprocess.run(['mvn', '-q', '-o', f'-Dbuild.dir={build}', 'dependency:build-classpath',
                f'-Dmdep.outputFile={cpfile}'], check=True, stdout=subprocess.DEVNULL)
# the AARs' own jars, not BUILD/classes, which also holds classes of earlier compiles
aars = [os.path.join(build, 'aar', d, 'classes.jar') for d in sorted(os.listdir(os.path.join(build, 'aar')))
        if d != 'monitor']
cp = ':'.join([open(cpfile).read().strip()] + aars)


def java_files(root):
    return [os.path.join(r, f) for r, _, fs in os.walk(root) for f in fs if f.endswith('.java')]


sources = java_files('src/main/java')
extra = java_files(os.path.join(build, 'generated-sources/r')) + java_files('stubs/main/java')
good = set(sources)
with tempfile.TemporaryDirectory() as tmp:
    while True:
        argfile = os.path.join(tmp, 'args')
        open(argfile, 'w').write('\n'.join(sorted(good) + extra))
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', os.path.join(tmp, 'out'),
                            '-cp', cp, '@' + argfile], capture_output=True, text=True)
        bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
        if bad - good:
            sys.exit('errors outside the first commit\'s files:\n' + r.stderr[-5000:])
        if not bad:
            if r.returncode:
                sys.exit(r.stderr[-5000:])
            break
        good -= bad
excluded = sorted(f[len('src/main/java/'):] for f in set(sources) - good)
print(f'{len(good)} of {len(sources)} files compile; {len(excluded)} excluded')
if '--dry' in sys.argv:
    print('\n'.join(excluded))
else:
    pom = open('pom.xml').read()
    lines = ''.join(f'            <exclude>{f}</exclude>\n' for f in excluded)
    pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom,
                 count=1, flags=re.S)
    open('pom.xml', 'w').write(pom)

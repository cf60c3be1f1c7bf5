#!/usr/bin/env python3
"""Recomputes what does not compile yet and writes it to pom.xml's compiler excludes and README's
"Left out of the build" list, so that the two agree.
Run after `mvn generate-sources` (it needs target/classes and target/generated-sources/r):
    python3 build/excludes.py [TARGET_DIR]
It compiles src/main/java and stubs/java with javac, drops each file with an error and repeats until
the rest compiles. Fixed entries (FIXED below) stay out whatever they hold."""
import os, re, subprocess, sys, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
OLD = ('common', 'ctrls', 'framework', 'services', 'socketiochat', 'utils')
FIXED = {
    # com/gardenix/audio is built: the velrivex chat code imports its classes by that package
    **{'com/gardenix/%s/**' % d: "the older version's copies of the shared code: the built code holds the newer class "
       'under the same name, or a newer page in its place (below); what built code needs of it is moved out'
       for d in OLD},
}
PIECE = re.compile(r'\.\d+\.java$')

def classpath():
    out = os.path.join(TARGET, 'cp.txt')
    subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(ROOT, 'pom.xml'), 'dependency:build-classpath',
                    '-Dmdep.outputFile=' + out, '-Dbuild.dir=' + TARGET], check=True)
    jars = [j for j in open(out).read().strip().split(':') if j.endswith('.jar')]
    return ':'.join([os.path.join(TARGET, 'classes')] + jars)

def sources():
    fs = []
    for top in (SRC, os.path.join(ROOT, 'stubs/java')):
        for d, _, names in os.walk(top):
            fs += [os.path.join(d, n) for n in names if n.endswith('.java') and not PIECE.search(n)]
    return [f for f in fs if not os.path.relpath(f, SRC).startswith('com/gardenix/')
            or os.path.relpath(f, SRC).startswith('com/gardenix/audio/')]

def older():
    names = collections.defaultdict(set)
    for d, _, ns in os.walk(SRC):
        old = re.match(r'com/gardenix/(%s)(/|$)' % '|'.join(OLD), os.path.relpath(d, SRC)) is not None
        names[old] |= {n[:-5] for n in ns if n.endswith('.java') and not PIECE.search(n)}
    return sorted(names[True] - names[False])

def fixpoint():
    cp = classpath()
    gen = [os.path.join(d, n) for d, _, ns in os.walk(os.path.join(TARGET, 'generated-sources/r')) for n in ns]
    files, bad, why = sources(), set(), collections.defaultdict(list)
    out = os.path.join(TARGET, 'excludes-check')
    while True:
        subprocess.run(['rm', '-rf', out]); os.makedirs(out)
        lst = os.path.join(TARGET, 'excludes-files.txt')
        open(lst, 'w').write('\n'.join(files + gen))
        r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '1000000',
                            '-d', out, '-cp', cp, '@' + lst], capture_output=True, text=True)
        now = set()
        for m in re.finditer(r'^(/\S+\.java):\d+: error: (.*)\n(?:.*\n){0,2}?(?:\s+symbol: +\w+ +(\w+))?', r.stderr, re.M):
            now.add(m.group(1))
            name = m.group(3) or (re.match(r'package ([\w.]+) does not exist', m.group(2)) or [None, None])[1]
            if name and name not in why[m.group(1)]:
                why[m.group(1)].append(name)
        if not now:
            return bad, why
        bad |= now
        files = [f for f in files if f not in now]

def main():
    bad, why = fixpoint()
    entries = dict(FIXED)
    for f in sorted(bad):
        rel = os.path.relpath(f, SRC) if f.startswith(SRC) else os.path.relpath(f, os.path.join(ROOT, 'stubs/java'))
        names = why.get(f) or []
        entries[rel] = ('does not compile yet: needs ' + ', '.join(names[:4])) if names else \
            'does not compile yet: stands on files that do not'
    pom = open(os.path.join(ROOT, 'pom.xml')).read()
    lines = ''.join(f'            <exclude>{e}</exclude>\n' for e in entries)
    pom = re.sub(r'(<!-- @@EXCLUDES@@ -->\n).*?(\s*<!-- @@END@@ -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
    open(os.path.join(ROOT, 'pom.xml'), 'w').write(pom)
    readme = os.path.join(ROOT, 'README.md')
    text = open(readme).read()
    items = ''.join(f'- `{e}` — {w}\n' for e, w in entries.items())
    names = older()
    items += (f'\nThe older classes with no copy in the built code ({len(names)}): ' + ', '.join(names) + '; `PageLoader` maps '
              'their pages\' ids (1280062, 1280084, 1280085, 1280091, 1280105, …) to newer classes.\n')
    text = re.sub(r'(<!-- @@LEFT-OUT@@ -->\n).*?(<!-- @@END@@ -->)', lambda m: m.group(1) + items + m.group(2), text, flags=re.S)
    open(readme, 'w').write(text)
    print(f'{len(entries)} entries left out')

if __name__ == '__main__':
    main()
